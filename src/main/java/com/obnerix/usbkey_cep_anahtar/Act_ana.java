/*
 * Main screen that turns a stored security code and a date and time into a numeric mobile key. On
 * start it loads the saved settings, works out the licence days left and warns when fewer than ten
 * or none remain. The key button checks activation and expiry, then passes a key built from the
 * current clock to Act_goster. The scan-result path fills tarih_saat from scanned text and builds
 * the key from that time. It then reports the scan to a web service in the background and shows
 * the key in a dialog whatever the reply.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Act_ana extends AppCompatActivity {

    Button btn_ayarlar;
    Button btn_exit;
    Button btn_mobil_anahtar;

    TextView txt_parola;

    final Context context = this;

    private ZXingScannerView zXingScannerView;

    /**
     * Scanned day, month, year, hour and minute, in that order. onActivityResult writes them and
     * mobil_parola reads them when its qrcode flag is set.
     */
    int[] tarih_saat=new int[5];
    String SINIF_ADI ="";

    ArrayList<String> ayarlar;
    String guv_kodu="" ,okul_kodu="",son_kull_tar="";
    fonksiyonlar fonk=new  fonksiyonlar();
    /**
     * Licence days left, set only in onCreate from the stored end date. A negative value means
     * expired and blocks both key paths.
     */
    int kalan_gun=0;

    /**
     * Set by etkinlestirme_kontrol; false while the stored security code is "0".
     */
    boolean uyg_etkinlesti_mi =true;

    Veri_Tabani vt;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_ana);

        //baslangicta degerler datadan okunuyor.
        int hata = 0;
        vt=new Veri_Tabani(this);
        try {
            // The Ayarlar table is created on every start, before the settings are read.
            vt.creteTable_Ayarlar(vt.getWritableDatabase());
            ayarlar = fonk.Ayarlar(this);

            hata = 1;
            // Settings list positions used here: 0 school code, 1 security code, 4 licence end
            // date.
            guv_kodu = ayarlar.get(1).toString();
            okul_kodu = ayarlar.get(0).toString();
            son_kull_tar=ayarlar.get(4).toString();

            // The result is discarded; a key is built again whenever one is shown.
            mobil_parola(guv_kodu, false);

            //son  kullanim tarihi ayarlari oku..
            kalan_gun = fonk.dateToint(son_kull_tar) - fonk.dateToint(fonk.getTarih());
            hata=2;


            // 0 to 9 days left gives a warning and below 0 the expiry notice; 10 or more shows
            // nothing.
            if (kalan_gun<10&& kalan_gun>=0){
                String msg="Usbkey Mobil Anahtar uygulamasının lisan süresinin bitimine "+kalan_gun+" gün kaldı..";
                showDialog2(this, "Dikkat...", msg, "Kapat", "");
            }
            else {
                if (kalan_gun<0){
                    String msg="Usbkey Mobil Anahtar Uygulamasının kullanım süresi "+son_kull_tar+" tarihinde sona ermiştir...";
                    showDialog2(this, "Dikkat...", msg, "Kapat", "");
                }
            }




        } catch (Exception ex) {
            fonksiyonlar.showDialog2(this,"",ex.getMessage()+ "\n hata:"+hata,"KAPAT","");
        }
    }

    /**
     * Re-reads the settings so a code saved by Act_ayarlar after onCreate is used, then sets
     * uyg_etkinlesti_mi. The dialog does not block, so callers test the flag right after this
     * returns. Choosing Evet opens the settings screen.
     */
    public void etkinlestirme_kontrol() {//etkinlestirilip etkinlestirilmedigini kontrol eder.

        ayarlar = fonk.Ayarlar(this);
        guv_kodu = ayarlar.get(1).toString();

        // A security code of "0" means the app has not been activated yet.
        if (guv_kodu.equals("0")){
            uyg_etkinlesti_mi=false;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Dikkat...");
            alertDialogBuilder
                    .setMessage("Mobil Anahtar oluşturabilmeniz için Ayarlar bölümünden uygulamayı etkinleştirmeniz gerekmektedir.!\n Şimdi etkinleştirmek istermisiniz?")
                    .setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(context, Act_ayarlar.class);
                    startActivity(intent);
                }
            }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else{
            uyg_etkinlesti_mi=true;
        }

    }

    /**
     * Builds the key from guv_kodu and a date and time: the clock when qrcode is false, tarih_saat
     * when it is true. Only these inputs and a fixed table enter the calculation, so the same code
     * and the same minute always give the same key.
     */
    public  String mobil_parola(String guv_kodu, boolean qrcode) {

        int[] dizi = new int[]{50, 1, 75, 12, -3, 1, 60, -20, -5, 79, 99, -30, -45, 55, 25, 92, 15, -7, 33, -17};

        Calendar c = Calendar.getInstance();
        int dk = c.get(Calendar.MINUTE);

        int gun = c.get(Calendar.DAY_OF_MONTH);

        int ay = c.get(Calendar.MONTH) + 1;
        int yil = c.get(Calendar.YEAR);
        int sa = c.get(Calendar.HOUR_OF_DAY);

        // The scanned values replace the clock values. They are still zero unless onActivityResult
        // has filled them first.
        if (qrcode) {
            gun = tarih_saat[0];
            ay = tarih_saat[1];
            yil = tarih_saat[2];
            sa = tarih_saat[3];
            dk = tarih_saat[4];
        }

        int parola = ((yil - 571 - gun * gun) * 365 - (ay * 30) + (Math.abs(dk + gun) * (sa + dk)));

        int top = 0, ekle = 0;
        byte kar_deg;
        int z = 1;
        // Weighted checksum of the code. Each character whose value, cast to a signed byte, is
        // above 30 adds that value times the square of its position among counted characters. For
        // example, "AB" gives 65*1 + 66*4 = 329. Skipped characters do not advance z.
        for (int i = 0; i < guv_kodu.length(); i++) {//guvenlik kodu kelimelerin sıra degerleriyle çarpılıarak toplanıyor.
            kar_deg = (byte) guv_kodu.charAt(i);
            if (kar_deg > 30) {
                top = top + (z * z * kar_deg);
                z++;

            }
        }

        // dk % 20 picks one of the 20 table entries. After % 1000, ekle lies between -999 and 999,
        // because Java's remainder keeps the sign of the dividend.
        ekle = (dk + 1) * (sa + 1) * (dizi[dk % 20]);
        ekle=ekle%1000;
        // The three ints are added before the concatenation with "", so par is the decimal text of
        // their sum, not the three numbers joined.
        String par = parola + top + ekle + "";

        //ilk iki karakter iptal.  2.karakterden sonrası yeni parola.
        String par2 = "";
        for (int m = 2; m < par.length(); m++) {
            par2 += par.charAt(m);
        }

        //2.3. karakter sira no olacak       100 den cıkart ve appenle.
        String sira_no = "" + par.charAt(2) + par.charAt(3);

        // The digits at positions 2 and 3 are replaced by 100 minus their value and put in front
        // of par2. For example, par "1234567" gives par2 "34567", sira_no "34", ikili 66 and the
        // key "6634567". par needs at least four characters or charAt(3) throws, and "00" gives
        // the three-digit prefix 100.
        int ikili = 100 - Integer.parseInt(sira_no);
        return "" + ikili + par2;

    }

    public void btn_ayarlar_click(View v) {


        Intent intent = new Intent(context, Act_ayarlar.class);
        startActivity(intent);

    }

    /**
     * Shows a key computed from the current clock, but only after the activation check and the
     * licence check pass; otherwise only a dialog appears.
     */
    public void btn_mobil_anahtar_click(View v) {

        etkinlestirme_kontrol();//etkinlestirilip etkinlestirilmedigini kontrol eder.
        if (uyg_etkinlesti_mi){
            if (kalan_gun<0){
                String msg="Usbkey Mobil Anahtar Uygulamasının kullanım süresi "+son_kull_tar+" tarihinde sona ermiştir...";
                showDialog2(this, "Dikkat...", msg, "Kapat", "");
            }else{

                String mobil_anahtar = mobil_parola(guv_kodu, false);
                Intent intent = new Intent(context, Act_goster.class);
                // mo_anahtar and internet are the extra keys Act_goster reads; "mobil" selects its
                // mobile-key message.
                intent.putExtra("mo_anahtar", mobil_anahtar);
                intent.putExtra("internet", "mobil");
                startActivity(intent);
            }


        }


    }

    public void close_program(View v) {

        finish();
    }

    /**
     * Runs the same activation and licence checks as the key button, then opens the scanning
     * screen Act_mobil_code.
     */
    public void scanQR(View v) {

        etkinlestirme_kontrol();//etkinlestirilip etkinlestirilmedigini kontrol eder.
        if (uyg_etkinlesti_mi){
            if (kalan_gun<0){
                String msg="Usbkey Mobil Anahtar Uygulamasının kullanım süresi "+son_kull_tar+" tarihinde sona ermiştir...";
                showDialog2(this, "Dikkat...", msg, "Kapat", "");
            }else {
                try {
                    Intent intent = new Intent(context, Act_mobil_code.class);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If that screen cannot be started, offers to search the app store for a
                    // scanner app.
                    showDialog(this, "QR Kodu tarayıcısı bulunamadı", "İndirmek ister misiniz ?", "Evet", "Hayır").show();
                }
            }
        }


    }

    /**
     * Builds and shows a two-button dialog. Yes opens a market search for the scanner package, and
     * a missing store app is ignored; No only closes the dialog.
     */
    private static AlertDialog showDialog(final Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://search?q=pname:" + "com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    act.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return downloadDialog.show();
    }

    /**
     * Shows a message dialog whose single button only closes it.
     */
    private static AlertDialog showDialog2(final Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder mobil_dialog = new AlertDialog.Builder(act);
        mobil_dialog.setTitle(title);
        mobil_dialog.setMessage(message);
        mobil_dialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        return mobil_dialog.show();
    }

    /**
     * Handles a scan result for request code 0. The text needs at least three ;-separated parts: a
     * day-month-year date, an hour:minute time and a class name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");


                String[] degerler = contents.split(";");
                int uzunluk = degerler.length;
                if (uzunluk >= 3) {
                    String[] tar = degerler[0].split("-");
                    String[] saat = degerler[1].split(":");
                    // Stored in the order mobil_parola reads them. The date needs three
                    // dash-separated parts and the time two colon-separated parts, and each part
                    // must parse as an int.
                    tarih_saat[0] = Integer.parseInt(tar[0]);
                    tarih_saat[1] = Integer.parseInt(tar[1]);
                    tarih_saat[2] = Integer.parseInt(tar[2]);
                    tarih_saat[3] = Integer.parseInt(saat[0]);
                    tarih_saat[4] = Integer.parseInt(saat[1]);
                    SINIF_ADI = degerler[2];

                    String mobil_anahtar = mobil_parola(guv_kodu, true);

                    // The key is masked while the security code is "0".
                    if (!guv_kodu.equals("0")) {
                        txt_parola.setText(mobil_anahtar);
                    } else {
                        txt_parola.setText("*****");
                    }


                    try {
                        // Sends the scanned class name to the server together with the school and
                        // security codes. The try catches only errors raised while starting the
                        // task.
                        new AsyncRetrieve().execute(okul_kodu, guv_kodu, SINIF_ADI);
                    } catch (Exception ex) {
                        Toast toast = Toast.makeText(this, "Icerik:" + ex.getMessage() + " Format:" + format, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
    }


    /**
     * Background call that reports a class to the server and then shows the key. onPreExecute
     * shows a non-cancelable progress dialog that onPostExecute dismisses, so the screen stays
     * blocked until the call returns.
     */
    private class AsyncRetrieve extends AsyncTask<String, String, String> {

        ProgressDialog pdLoading = new ProgressDialog(Act_ana.this);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tİşlem Yapılıyor...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String okul_kodu = params[0].toString();
            String guv_kodu = params[1].toString();
            String snf_adi = params[2].toString();

            // "??" marks no connection. onPostExecute treats it, like any reply without OK, as
            // offline.
            if (!fonk.isInternetConnection(getApplicationContext())) {
                return "??";
            } else {

                try {

                    // Each value is URL-encoded as UTF-8, so spaces or & in a class name keep the
                    // query intact; durum is always sent as D.
                    url = new URL("https://vendor.example/php/usbkey-tahta-durumu-degistir.php?okul_kodu=" + URLEncoder.encode(okul_kodu, "UTF-8")
                            + "&guv_kodu=" + URLEncoder.encode(guv_kodu, "UTF-8") + "&sinif_adi=" + URLEncoder.encode(snf_adi, "UTF-8") + "&durum=D");

                    return new HttpHandler().Url_den_Veri_al(url.toString());
                } catch (MalformedURLException e) {
                    // Errors come back as their text instead of being thrown, and they end in the
                    // offline branch unless that text contains OK.
                    return e.toString();
                } catch (Exception e) {
                    return e.toString();
                }

            }
        }

        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            String ss;
            String mobil_anahtar;

            // Any reply containing OK counts as success. Both branches show the same key, rebuilt
            // from the scanned time, and differ only in the message.
            if (result.toString().contains("OK")) {
                mobil_anahtar = mobil_parola(guv_kodu, true);

                if (!guv_kodu.equals("0")) {
                    txt_parola.setText(mobil_anahtar);
                } else {
                    txt_parola.setText("*****");
                }


                ss = "Akıllı Tahta 15 SANİYE içinde Açılmazsa MOBİL ANAHTAR ile açınız.";
                showDialog2(Act_ana.this, "Mobil Anahtar: " + mobil_anahtar, ss, "KAPAT", "");

            } else {

                ss = "INTERNET Bağlantınız kapalı.  Tahtayı MOBİL ANAHTAR ile açınız.\n";
                mobil_anahtar = mobil_parola(guv_kodu, true);

                if (!guv_kodu.equals("0")) {
                    txt_parola.setText(mobil_anahtar);
                } else {
                    txt_parola.setText("*****");
                }

                showDialog2(Act_ana.this, "Mobil Anahtar: " + mobil_anahtar, ss, "KAPAT", "");

            }

        }
    }


}
