/*
 * Scans a QR code with the camera, reads a date, a time and a class name from it, and turns them
 * and the stored guv_kodu into a numeric key with mobil_parola. onCreate loads okul_kodu, guv_kodu
 * and son_kull_tar from the settings list. handleResult then fills tarih_saat and SINIF_ADI and
 * starts AsyncRetrieve, which sends the school code, guv_kodu and class name to the server.
 * Whatever the server answers, onPostExecute opens Act_goster with the key and a flag saying
 * whether the reply held OK, then closes this screen. The camera stops on pause and on each scan,
 * and restarts on resume or when a scan is rejected.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Act_mobil_code extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView zXingScannerView;
    final Context context = this;
    Veri_Tabani vt;
    Button btn_mobil_anahtar, btn_ayarlar, btn_exit;
    /**
     * Holds the scanned day, month, year, hour and minute in that order; handleResult writes it
     * and mobil_parola reads it when its qrcode flag is true.
     */
    int[] tarih_saat = new int[5];
    TextView txt_parola;
    String SINIF_ADI = "";
    /**
     * Same value as MY_CAMERA_REQUEST_CODE, so the request made in onCreate is answered by the
     * case in onRequestPermissionsResult.
     */
    static int PERMISSION_CAMERA = 100;
    ArrayList<String> ayarlar;
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    String guv_kodu = "", okul_kodu = "", son_kull_tar = "";
    fonksiyonlar fonk = new fonksiyonlar();
    int kalan_gun = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_mobil_code);

        vt = new Veri_Tabani(this);
        // Makes sure the settings table exists and holds a row before fonk.Ayarlar reads it.
        vt.creteTable_Ayarlar(vt.getWritableDatabase());
        ayarlar = fonk.Ayarlar(this);
        // Indexes 0, 1 and 4 are read, so the list must have at least five entries or onCreate
        // throws.
        guv_kodu = ayarlar.get(1).toString();
        okul_kodu = ayarlar.get(0).toString();
        son_kull_tar = ayarlar.get(4).toString();

        // Uygulama başladığında kamera izni iste...
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        }
        // Runs whether or not permission is already held; if permission is granted later, the
        // callback opens the camera again.
        open_camera();
    }

    public void open_camera() {
        zXingScannerView = new ZXingScannerView(getApplicationContext());
       // Replaces the lyt_mobil_code layout set in onCreate with the scanner view, so the scanner
       // fills the screen.
       setContentView(zXingScannerView);
        zXingScannerView.setResultHandler(this);
        zXingScannerView.startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {
                // An empty grantResults means the request was cancelled; then nothing is opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    open_camera();
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            zXingScannerView.stopCamera();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume also runs right after onCreate, so startCamera can be called on a scanner
            // open_camera already started; any exception is swallowed.
            zXingScannerView.startCamera();
        } catch (Exception ex) {
        }
    }

    @Override
    public void handleResult(Result result) {
        // QR kod taranınca bu fonksiyon çalışır.
        try {
            // Stopping first keeps the scanner from delivering more results while this one is
            // handled.
            zXingScannerView.stopCamera();
        } catch (Exception ex) {
        }
        try {
            // Expected layout is day-month-year;hour:minute;class name. Fewer than three fields
            // restarts scanning; a non-numeric part or a date or time with too few pieces throws
            // into the catch below.
            String[] degerler = result.getText().split(";");
            if (degerler.length >= 3) {
                String[] tar = degerler[0].split("-");
                String[] saat = degerler[1].split(":");
                tarih_saat[0] = Integer.parseInt(tar[0]);
                tarih_saat[1] = Integer.parseInt(tar[1]);
                tarih_saat[2] = Integer.parseInt(tar[2]);
                tarih_saat[3] = Integer.parseInt(saat[0]);
                tarih_saat[4] = Integer.parseInt(saat[1]);
                SINIF_ADI = degerler[2];
              // Its return value is not kept here, but if it throws, the catch below runs and no
              // request is sent; the key is computed again in onPostExecute.
              mobil_parola(guv_kodu, true);

                // Argument order must match the params indexes read in doInBackground: school
                // code, guv_kodu, class name.
                new AsyncRetrieve().execute(okul_kodu, guv_kodu, SINIF_ADI);

            } else {
                zXingScannerView.startCamera();
            }
        } catch (Exception ex) {
            // Shows the exception message and restarts scanning so the user can try again.
            Toast toast = Toast.makeText(this, "Icerik:" + ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            zXingScannerView.startCamera();
        }
    }

    /**
     * Builds the key from a date and time term parola, a weighted character sum top and a minute-
     * and hour-based term ekle, then rearranges the digits of their sum. With qrcode false the
     * current clock replaces tarih_saat.
     */
    public String mobil_parola(String guv_kodu, boolean qrcode) {

        int[] dizi = {50, 1, 75, 12, -3, 1, 60, -20, -5, 79, 99, -30, -45, 55, 25, 92, 15, -7, 33, -17};

        Calendar c = Calendar.getInstance();

        int dk = c.get(Calendar.MINUTE);
        int gun = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so one is added to match the month read from the QR code.
        int ay = c.get(Calendar.MONTH) + 1;
        int yil = c.get(Calendar.YEAR);
        int sa = c.get(Calendar.HOUR_OF_DAY);

        if (qrcode)  ///  qrcode'dan gelen tarih ve saat kullanılır
        {
            gun = tarih_saat[0];
            ay = tarih_saat[1];
            yil = tarih_saat[2];
            sa = tarih_saat[3];
            dk = tarih_saat[4];
        }

        int parola = (yil - 571 - gun * gun) * 365 - ay * 30 + Math.abs(dk + gun) * (sa + dk);

        int top = 0;
        int z = 1;
        // Each character whose byte value is above 30 adds that value times the square of its
        // position among counted characters: "0" gives 1*1*48 = 48, "00" gives 48 + 4*48 = 240.
        // The byte cast wraps characters above 127, so some turn negative and are skipped.
        for (int i = 0; i < guv_kodu.length(); i++) {
            byte kar_deg = (byte) guv_kodu.charAt(i);
            if (kar_deg > 30) {
                top = top + (z * z) * kar_deg;
                z++;
            }
        }

        int ekle = (dk + 1) * (sa + 1);
        // dk % 20 keeps the index inside the 20-entry table; Java's remainder keeps the sign, so
        // after % 1000 ekle lies between -999 and 999.
        ekle = ekle * dizi[dk % 20];
        ekle = ekle % 1000;

        // The three ints are summed before the string is appended, because + is evaluated left to
        // right.
        String pw = parola + top + ekle + "";
        String par2 = "";

        // Drops the first two characters; for pw "123456" par2 is "3456".
        for (int m = 2; m < pw.length(); m++) {
            par2 = par2 + pw.charAt(m);
        }

        // Characters 2 and 3 form a number subtracted from 100: "34" gives 66, so "123456" returns
        // "663456", and "00" gives 100. A pw shorter than four characters throws here.
        String sira_no = "" + pw.charAt(2) + pw.charAt(3);
        int ikili = 100 - Integer.parseInt(sira_no);
        return "" + ikili + par2;
    }

    /**
     * Shows a dialog whose positive button has an empty listener, so pressing it only closes the
     * dialog; buttonNo is not applied.
     */
    private static AlertDialog showDialog2(Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder mobil_dialog = new AlertDialog.Builder(act);
        mobil_dialog.setTitle(title);
        mobil_dialog.setMessage(message);
        mobil_dialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return mobil_dialog.show();
    }

    private class AsyncRetrieve extends AsyncTask<String, String, String> {
        /**
         * Created with the task object, which handleResult builds on the UI thread.
         */
        ProgressDialog pdLoading = new ProgressDialog(Act_mobil_code.this);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage("\tİşlem Yapılıyor...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String sonuc = "";
            String okul_kodu = params[0].toString();
            String guv_kodu = params[1].toString();
            String snf_adi = params[2].toString();

            // "??" marks no connection; it holds no OK, so onPostExecute takes the yok branch.
            if (!fonk.isInternetConnection(getApplicationContext())) {
                sonuc = "??";
            } else {
                try {
                    // Each value is URL-encoded so class names with spaces or symbols reach the
                    // server intact; durum is always D.
                    url = new URL("https://sunucu.example/php/usbkey-tahta-durumu-degistir.php?okul_kodu=" + URLEncoder.encode(okul_kodu, "UTF-8")
                            + "&guv_kodu=" + URLEncoder.encode(guv_kodu, "UTF-8") + "&sinif_adi=" + URLEncoder.encode(snf_adi, "UTF-8") + "&durum=D");
                    sonuc = new HttpHandler().Url_den_Veri_al(url.toString());
                } catch (MalformedURLException e) {
                    // Errors become their text instead of being thrown, so the result carries no
                    // OK and the yok branch runs.
                    sonuc = e.toString();
                } catch (Exception e) {
                    sonuc = e.toString();
                }
            }
            return sonuc;

        }

        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            // Any reply containing OK counts as success. Both branches open Act_goster with a key
            // computed the same way; only the internet extra differs, var or yok.
            if (result.toString().contains("OK")) {
                // guv_kodu here is the activity field, not the local in doInBackground; tarih_saat
                // still holds the scanned values.
                String mobil_anahtar = mobil_parola(guv_kodu, true);
                Intent intent = new Intent(Act_mobil_code.this, Act_goster.class);
                intent.putExtra("mo_anahtar", mobil_anahtar);
                intent.putExtra("internet", "var");
                startActivity(intent);
                // finish removes this screen so going back does not return to the scanner.
                finish();
            } else {
                String mobil_anahtar = mobil_parola(guv_kodu, true);
                Intent intent = new Intent(Act_mobil_code.this, Act_goster.class);
                intent.putExtra("mo_anahtar", mobil_anahtar);
                intent.putExtra("internet", "yok");
                startActivity(intent);
                finish();
            }


        }
    }
}
