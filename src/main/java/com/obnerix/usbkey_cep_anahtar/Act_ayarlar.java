/*
 * Activation screen: it fills the fields with the stored school code and teacher number and sends
 * the entered values to a web service in the background. When the reply carries the success
 * marker, it saves the returned security code and licence end date through fonk.ayar_kaydet. Any
 * other reply, including the no-connection marker, ends in a dialog listing possible reasons.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Act_ayarlar extends AppCompatActivity {

    EditText edit_okul_kodu, edit_ogrt_no, edit_guv_kodu;

    Button btn_cikis;
    Button btn_etkinlestir;
    fonksiyonlar fonk=new fonksiyonlar();

    String guv_kodu=null,okul_kodu=null,ogrt_no=null;

    /**
     * Licence end date saved on activation. It is replaced by the date parsed from the reply and
     * kept as it is when that parse fails.
     */
    String son_kull_tarihi="20.07.2025";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_ayarlar);

        btn_cikis= findViewById(R.id.btn_cikis);btn_etkinlestir= findViewById(R.id.btn_etkinlestir);
        edit_okul_kodu= findViewById(R.id.edit_okul_kodu);
        edit_ogrt_no= findViewById(R.id.edit_ogrt_no);


        // Settings positions used here: 0 school code, 2 teacher number.
        ArrayList<String> ayarlar=fonk.Ayarlar(this);

        edit_okul_kodu.setText(ayarlar.get(0).toString());
        edit_ogrt_no.setText(ayarlar.get(2).toString());


        btn_cikis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        btn_etkinlestir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                okul_kodu=edit_okul_kodu.getText().toString();
                ogrt_no=edit_ogrt_no.getText().toString();

                // okul_kodu and ogrt_no are also kept in fields, because onPostExecute saves them
                // along with the reply.
                new AsyncRetrieve().execute(okul_kodu,ogrt_no);
            }
        });
    }



    private class AsyncRetrieve extends AsyncTask<String, String, String> {

        ProgressDialog pdLoading = new ProgressDialog(Act_ayarlar.this);
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tİşlem yapılıyor...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {


            String okul_kodu = params[0].toString();
            String ogrt_no = params[1].toString();


            // "???" has no dash, so onPostExecute finds no date in it, shows the no-connection
            // message and then the failure dialog.
            if (!fonk.isInternetConnection(getApplicationContext())) {
                return "???";
            } else {


                try {
                    url = new URL("https://www.vendor.example/php/usbkey-mobil-onay-kontrol-2.php?okul_kodu=" + URLEncoder.encode(okul_kodu, "UTF-8")
                            + "&ogrt_no=" + URLEncoder.encode(ogrt_no, "UTF-8"));

                    return new HttpHandler().Url_den_Veri_al(url.toString());
                } catch (MalformedURLException e) {
                    Toast.makeText(Act_ayarlar.this, "hata:"+e.getMessage(), Toast.LENGTH_LONG).show();

                    e.printStackTrace();

                    return e.toString();
                } catch (UnsupportedEncodingException e) {
                    return e.toString();
                }

            }
        }
        @Override
        protected void onPostExecute(String result) {

            pdLoading.dismiss();
            String ss;



            // The reply is expected as dash-separated parts, with the end date as day.month.year
            // in dizi[1].
            String[] dizi=result.split("-");




            guv_kodu=result.toString();

            try {
                //kullanim tarihi..
                String tar=dizi[1].replace(".","-");
                // Dots become dashes so both separators split the same way. The parts are
                // re-joined without leading zeros, so a day "05" is stored as "5".
                String[] dizi2 = tar.split("-");
                int gun  = Integer.parseInt(dizi2[0]);
                int ay  = Integer.parseInt(dizi2[1]);
                int yil  = Integer.parseInt(dizi2[2]);
                son_kull_tarihi=""+gun+"-"+ay+"-"+yil;
            }catch (Exception ex){
                fonk.mesaj_goster("İnternet bağlantısı yok..",getApplicationContext());
            }


            // Success needs the marker -OKMARK0000 anywhere in the reply. The marker is cut out
            // and the rest trimmed; with more than two dash-separated parts, the first part alone
            // becomes the security code.
            if(guv_kodu.contains("-OKMARK0000")){

                guv_kodu=guv_kodu.replace("-OKMARK0000","").trim();

                if (dizi.length>2){
                    guv_kodu=dizi[0];
                }

                // "A" is passed as it stands. The success dialog appears only when the save
                // returns true.
                boolean sonuc=fonk.ayar_kaydet(Act_ayarlar.this,okul_kodu,guv_kodu,ogrt_no,"A",son_kull_tarihi );
                ss ="Usbkey Mobil Anahtar Uygulaması Başarıyla Etkinleştirildi." ;
                if (sonuc){
                    fonksiyonlar.showDialog2(Act_ayarlar.this,"",ss,"Kapat","");
                }
            }
            else {

                ss = "Etkinleştirme İşlemi Başarısız Oldu.\n\n 1-)İnternetiniz Wifi veya Mobil Data kapalı olabilir.\n\n2-)Bu Kullanıcı için MOBİL ANAHTAR tanımlı olmayabilir. Usbkey Adminde Mobil Anahtar tanımlımı kontrol ediniz.\n\n3-)Daha önce uygulamayı ETKİNLEŞTİRMİŞ olabilirsiniz.\n\n4-)OKUL KODU veya Öğretmen NO'su yanlış GİRMİŞ olabilirsiniz." ;
                fonksiyonlar.showDialog2(Act_ayarlar.this,"",ss,"Kapat","");
            }


        }
    }
}
