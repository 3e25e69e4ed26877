/*
 * Shows the key passed in the mo_anahtar extra, with a message chosen by the internet extra: "yok"
 * for a connection problem, and "mobil" for the mobile key, which also reveals a second message
 * line.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Act_goster extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_goster);

        try {

            Intent intent = getIntent();
            String mo_anahtar = intent.getStringExtra("mo_anahtar");
            String internet = intent.getStringExtra("internet");

            TextView txt_goster = findViewById(R.id.txt_goster);
            TextView txt_mesaj = findViewById(R.id.txt_mesaj);
            TextView txt_mesaj2 = findViewById(R.id.txt_mesaj2);


            txt_goster.setText(mo_anahtar);

            // A missing internet extra makes contains throw NullPointerException, which the catch
            // shows as a toast; the key text is already set by then.
            if (internet.contains("yok")) {
                txt_mesaj.setText("İnternet Bağlantınızda bir sorun var. Tahtayı Aşağıdaki Parolayı girerek açınız.");
            }

            if (internet.contains("mobil")) {
                txt_mesaj.setText("Aşağıdaki Mobil Parolayı girerek akıllı tahtayı açabilirsiniz.");
                txt_mesaj2.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    public void btn_kapat(View v) {
        finish();
    }
}
