/*
 * Robolectric tests of the QR scanner Act_mobil_code. tarayici reaches the scanner as a user
 * would, from a licensed Act_ana with camera permission granted. kare feeds a generated QR code to
 * the scanner view's open camera as one preview frame. A valid date;time;class code must start
 * Act_goster with the key and finish the scanner, also without a network. An incomplete or bad
 * code must start nothing and leave scanning on, and scanning must also still work after pause and
 * resume.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Act_mobil_codeTest {

    // Kameranin onizleme karesi (NV21) olarak QR kod: tarayici ekraninin acik kamerasina verilir.
    private static void kare(Act_mobil_code act, String icerik) throws Exception {
        // kare expects the scanner view to be the first child of the content frame.
        ZXingScannerView tarayici = (ZXingScannerView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        // The view keeps its Camera in a private field, read here by reflection. It is set only
        // after startCamera, so kare works only while the scanner is running.
        Field alan = ZXingScannerView.class.getDeclaredField("camera");
        alan.setAccessible(true);
        Camera kamera = (Camera) alan.get(tarayici);
        Camera.Size boyut = kamera.getParameters().getPreviewSize();
        // encode scales the code to fill the whole preview size, so the frame below is exactly one
        // preview image.
        BitMatrix qr = new QRCodeWriter().encode(icerik, BarcodeFormat.QR_CODE, boyut.width, boyut.height);
        // An NV21 frame is a full-size luminance plane followed by chroma at half that size, hence
        // width*height*3/2. The value 128 is neutral chroma; only the luminance plane is
        // overwritten, black for set modules and white otherwise.
        byte[] veri = new byte[boyut.width * boyut.height * 3 / 2];
        Arrays.fill(veri, (byte) 128);
        for (int y = 0; y < boyut.height; y++) {
            for (int x = 0; x < boyut.width; x++) {
                veri[y * boyut.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // The shadow camera hands the frame to the registered preview callback. The decoded result
        // is posted to the main looper, and idle then runs it.
        shadowOf(kamera).invokePreviewCallback(veri);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Act_mobil_code tarayici() {
        Yardimci.etkinlestir(30);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Act_ana ana = Yardimci.ac(Act_ana.class, new Intent());
        Yardimci.tikla(ana, "QR Kod Tara");
        return Yardimci.sonraki(ana, Act_mobil_code.class);
    }

    @Test
    public void qr_kod_tahtayi_acar_ve_anahtari_gosterir() throws Exception {
        Act_mobil_code act = tarayici();
        // 208037 is the same key Act_anaTest expects for this date and time, so the key comes from
        // the scanned date and time.
        kare(act, "18-12-2026;14:05;10-A");
        Yardimci.bekle(() -> shadowOf(act).peekNextStartedActivity() != null);
        Act_goster goster = Yardimci.sonraki(act, Act_goster.class);
        assertEquals("208037", ((TextView) goster.findViewById(R.id.txt_goster)).getText().toString());
        assertEquals("Akıllı Tahta 15 SANİYE içinde Açılmazsa MOBİL ANAHTAR ile açınız.",
                ((TextView) goster.findViewById(R.id.txt_mesaj)).getText().toString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void internet_yoksa_anahtar_uyariyla_gosterilir() throws Exception {
        Act_mobil_code act = tarayici();
        // With no active network the started intent must carry internet=yok, and the key must
        // still be given.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        kare(act, "18-12-2026;14:05;10-A");
        Yardimci.bekle(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals("208037", intent.getStringExtra("mo_anahtar"));
        assertEquals("yok", intent.getStringExtra("internet"));
    }

    // Gecersiz QR koddan sonra tarayici taramaya devam eder: dogru kod anahtari verir.
    @Test
    public void eksik_ya_da_bozuk_qr_kod_anahtar_vermez() throws Exception {
        Act_mobil_code act = tarayici();
        // A code with only two fields must give no toast and start nothing, and a valid frame
        // afterwards must still give the key.
        kare(act, "18-12-2026;14:05");
        assertNull(ShadowToast.getTextOfLatestToast());
        taramaya_devam(act);

        act = tarayici();
        // A non-numeric day must bring a toast beginning with Icerik:, and after a short wait
        // still no started activity.
        kare(act, "1x-12-2026;14:05;10-A");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Icerik:"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        taramaya_devam(act);
    }

    @Test
    public void arka_plandan_donunce_tarar() throws Exception {
        Act_mobil_code act = tarayici();
        // After pause and resume the scanner must still accept a frame and give the key.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(act);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(act);
        taramaya_devam(act);
    }

    private static void taramaya_devam(Act_mobil_code act) throws Exception {
        // Shared check that scanning goes on: one valid frame must start an activity whose
        // mo_anahtar is 208037.
        kare(act, "18-12-2026;14:05;10-A");
        Yardimci.bekle(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals("208037", shadowOf(act).getNextStartedActivity().getStringExtra("mo_anahtar"));
    }
}
