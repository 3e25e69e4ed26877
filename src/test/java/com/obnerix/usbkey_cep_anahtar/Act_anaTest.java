/*
 * Robolectric tests of the main screen Act_ana, opened through Yardimci. When a licensed state is
 * needed, the settings row is first written by Yardimci.etkinlestir. The tests cover the expiry
 * and days-left dialogs at start, the buttons leading to Act_ayarlar, Act_goster and the QR
 * scanner, and the refusal of key and QR once the licence has lapsed. They also check that Act_ana
 * and Act_mobil_code give the same key from a fixed date and time.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Act_anaTest {

    private Act_ana ana() {
        return Yardimci.ac(Act_ana.class, new Intent());
    }

    @Test
    public void baslangic_lisans_suresini_bildirir() {
        ana(); // ilk kurulum: varsayilan son kullanim tarihi 20.07.2025
        assertEquals("Usbkey Mobil Anahtar Uygulamasının kullanım süresi 20.07.2025 tarihinde sona ermiştir...", Yardimci.dialog_mesaji());

        // With 5 days left the countdown dialog is expected; with 30 days left no dialog at all is
        // expected.
        Yardimci.etkinlestir(5);
        ana();
        assertEquals("Usbkey Mobil Anahtar uygulamasının lisan süresinin bitimine 5 gün kaldı..", Yardimci.dialog_mesaji());

        // reset forgets the dialog from the previous launch, so assertNull sees only what this
        // launch shows.
        ShadowDialog.reset();
        Yardimci.etkinlestir(30);
        ana();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ayarlar_dugmesi_ayarlar_ekranini_acar() {
        Act_ana act = ana();
        Yardimci.tikla(act, "Ayarlar");
        Yardimci.sonraki(act, Act_ayarlar.class);
    }

    @Test
    public void etkin_degilse_mobil_anahtar_etkinlestirme_ister() {
        Act_ana act = ana();
        Yardimci.tikla(act, "Mobil Anahtar");
        assertTrue(Yardimci.dialog_mesaji().startsWith("Mobil Anahtar oluşturabilmeniz için Ayarlar bölümünden"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Yardimci.sonraki(act, Act_ayarlar.class);
    }

    @Test
    public void etkinse_mobil_anahtar_gosterilir() {
        Yardimci.etkinlestir(30);
        Act_ana act = ana();
        // The key is computed both before and after the click because the minute may change in
        // between, so the shown key must equal one of the two.
        String once = act.mobil_parola("GUV123", false);
        Yardimci.tikla(act, "Mobil Anahtar");
        Intent intent = shadowOf(act).peekNextStartedActivity();
        String anahtar = intent.getStringExtra("mo_anahtar");
        assertTrue(anahtar.equals(once) || anahtar.equals(act.mobil_parola("GUV123", false)));
        Act_goster goster = Yardimci.sonraki(act, Act_goster.class);
        assertEquals(anahtar, ((TextView) goster.findViewById(R.id.txt_goster)).getText().toString());
        assertEquals("Aşağıdaki Mobil Parolayı girerek akıllı tahtayı açabilirsiniz.", ((TextView) goster.findViewById(R.id.txt_mesaj)).getText().toString());
    }

    @Test
    public void suresi_dolmussa_anahtar_ve_qr_verilmez() {
        // A date one day in the past puts the licence in the expired state.
        Yardimci.etkinlestir(-1);
        Act_ana act = ana();
        for (String dugme : new String[]{"Mobil Anahtar", "QR Kod Tara"}) {
            ShadowDialog.reset();
            Yardimci.tikla(act, dugme);
            assertTrue(Yardimci.dialog_mesaji().endsWith("tarihinde sona ermiştir..."));
            // getNextStartedActivity also consumes the intent, so each pass of the loop checks
            // only its own button.
            assertNull(shadowOf(act).getNextStartedActivity());
        }
    }

    @Test
    public void anahtar_qr_tarih_ve_saatinden_yapilir() {
        Act_ana ana = ana();
        Act_mobil_code mobil = new Act_mobil_code();
        // Both activities get the same day, month, year, hour and minute, and with the QR flag set
        // they must produce the same key.
        ana.tarih_saat = new int[]{18, 12, 2026, 14, 5};
        mobil.tarih_saat = new int[]{18, 12, 2026, 14, 5};
        assertEquals("208037", ana.mobil_parola("GUV123", true));
        assertEquals("208037", mobil.mobil_parola("GUV123", true));
    }

    @Test
    public void cikis_ana_ekrani_kapatir() {
        Act_ana act = ana();
        Yardimci.tikla(act, "Çıkış");
        assertTrue(act.isFinishing());
    }
}
