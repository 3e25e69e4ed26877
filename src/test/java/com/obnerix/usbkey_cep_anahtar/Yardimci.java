/*
 * When the class is first initialized it starts the local https server, unless a proxy port is
 * already set, as Baslat does. Tests then open activities with ac, follow to the screen a click
 * started with sonraki, and click by visible text with tikla. Each of these steps idles the main
 * looper so posted work has run before the next assertion.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Testlerin ortak adimlari: sunucu taklidi, etkin ayarlar, bekleme, ekran ve dialog okuma.
class Yardimci {

    static {
        try {
            // System properties outlive the class, so this check keeps a second server from
            // starting when Baslat has already set the port.
            if (System.getProperty("https.proxyPort") == null) {
                int port = sunucu.Sunucu.baslat(0);
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", "" + port);
            }
        } catch (Exception ex) {
            // A failed server start becomes a class initialization error, so every test that uses
            // Yardimci fails.
            throw new RuntimeException(ex);
        }
    }

    // Etkin ayarlar: guvenlik kodu "0" degil, son kullanim tarihi bugunden gun kadar sonra.
    static void etkinlestir(int gun) {
        // Saves through the app's own path, which updates the row when okul_kodu 750975 already
        // exists and inserts it otherwise.
        new fonksiyonlar().ayar_kaydet(RuntimeEnvironment.getApplication(), "750975", "GUV123", "342338", "A", tarih(gun));
    }

    // Act_ayarlar'in sakladigi bicimde ("5-3-2027") bugunden gun kadar sonraki tarih.
    static String tarih(int gun) {
        // Uses the local clock, as getTarih does, so dateToint(tarih(3)) minus dateToint of
        // today's getTarih is 3.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, gun);
        return new SimpleDateFormat("d-M-yyyy").format(c.getTime());
    }

    static <T extends Activity> T ac(Class<T> ekran, Intent intent) {
        T act = Robolectric.buildActivity(ekran, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    // Bir ekranin baslattigi sonraki ekran: sinifi dogrulanir, kendi intent'iyle acilir.
    static <T extends Activity> T sonraki(Activity act, Class<T> ekran) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        // Fails unless the next started intent targets exactly this class. getNextStartedActivity
        // also consumes that intent.
        assertTrue("baslatilmadi: " + ekran.getSimpleName(), intent != null && intent.getComponent().getClassName().equals(ekran.getName()));
        return ac(ekran, intent);
    }

    static void tikla(Activity act, String yazi) {
        // bul returns null when no view shows exactly this text, and performClick then throws
        // NullPointerException.
        bul(act.getWindow().getDecorView(), yazi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View bul(View v, String yazi) {
        // The whole text must match exactly. The first match in depth-first order wins, and hidden
        // views are searched too.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(yazi)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View bulunan = bul(((ViewGroup) v).getChildAt(i), yazi);
                if (bulunan != null) {
                    return bulunan;
                }
            }
        }
        return null;
    }

    static String dialog_mesaji() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog is showing or it has no standard message view, so
        // callers can use startsWith without null checks.
        TextView mesaj = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return mesaj == null ? "" : mesaj.getText().toString();
    }

    // Arka plandaki is (AsyncTask, sunucu) bitene dek ana is parcacigini isletir.
    static void bekle(Callable<Boolean> kosul) throws Exception {
        // At most 200 rounds of 50 ms, about ten seconds, idling the main looper each round so
        // results posted by background work are delivered.
        for (int i = 0; i < 200 && !kosul.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("beklenen olmadi", kosul.call());
    }
}
