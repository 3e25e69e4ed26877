/*
 * Robolectric tests of the settings screen Act_ayarlar: it must show the saved okul_kodu and
 * ogrt_no and close on exit, and a refused activation must leave the stored settings row
 * unchanged.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Act_ayarlarTest {

    @Test
    public void kayitli_ayarlari_gosterir_ve_cikisla_kapanir() {
        Yardimci.etkinlestir(30);
        Act_ayarlar act = Yardimci.ac(Act_ayarlar.class, new Intent());
        assertEquals("750975", ((EditText) act.findViewById(R.id.edit_okul_kodu)).getText().toString());
        assertEquals("342338", ((EditText) act.findViewById(R.id.edit_ogrt_no)).getText().toString());
        act.findViewById(R.id.btn_cikis).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void etkinlestirme_reddedilir_ayarlar_degismez() throws Exception {
        // Without etkinlestir the row is the one the app creates on first use. The next two lines
        // change the fields only on screen.
        Act_ayarlar act = Yardimci.ac(Act_ayarlar.class, new Intent());
        ((EditText) act.findViewById(R.id.edit_okul_kodu)).setText("111111");
        ((EditText) act.findViewById(R.id.edit_ogrt_no)).setText("222");
        act.findViewById(R.id.btn_etkinlestir).performClick();
        // Activation runs in the background against the local https server that Yardimci starts,
        // and its activation path always answers HATA. bekle keeps idling the main looper until
        // the failure dialog shows.
        Yardimci.bekle(() -> Yardimci.dialog_mesaji().startsWith("Etkinleştirme İşlemi Başarısız Oldu."));
        // The expected values follow the column order okul_kodu, guv_kodu, ogrt_no, durum,
        // son_kull_tar, proving that the typed 111111 and 222 were never saved.
        assertEquals(Arrays.asList("750975", "0", "342338", "X", "20.07.2025"),
                new fonksiyonlar().Ayarlar(RuntimeEnvironment.getApplication()));
    }
}
