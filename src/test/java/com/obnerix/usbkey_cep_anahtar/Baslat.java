/*
 * Runs the app's launcher screen once under Robolectric from a plain main method and prints what
 * the screen and any showing dialog display. main runs only the uygulama method through JUnitCore,
 * prints failure traces, then exits the JVM.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

// Uygulamanin baslangici: Robolectric, Android'in yerine, manifest'in acilis (launcher) ekranini
// baslatir; ekranda ve dialogda gorunenler yazdirilir. Test degildir: hicbir sey dogrulamaz.
@RunWith(RobolectricTestRunner.class)
public class Baslat {

    public static void main(String[] args) throws Exception {
        // Request.method runs just uygulama, and running it through the Robolectric runner gives
        // it the Android environment it needs.
        for (Failure hata : new JUnitCore().run(Request.method(Baslat.class, "uygulama")).getFailures()) {
            System.out.println(hata.getTrace());
        }
        // System.exit ends the process even while the https server started in uygulama is still
        // running.
        System.exit(0);
    }

    @Test
    public void uygulama() throws Exception {
        // sunucu taklidi Robolectric'in icinde baslar: https'i onun guvenlik saglayicilariyla kurulur
        int port = sunucu.Sunucu.baslat(0);
        // Pointing https.proxyHost and https.proxyPort at the returned port sends the app's https
        // requests through the local proxy to that server.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + port);
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the class started is whichever activity
        // declares the launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> ekran = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity act = Robolectric.buildActivity(ekran, intent).setup().get();
        // Idling runs posted work, such as a dialog shown at start, before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + ekran.getSimpleName() + ": " + act.getTitle());
        yaz(act.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            yaz(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk that skips invisible views together with their children and prints each
     * TextView with text, buttons included because they extend TextView.
     */
    private static void yaz(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                yaz(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
