/*
 * Helpers shared by the activities. Two of them read and write the settings in the ayarlar table
 * through Veri_Tabani, each opening its own Veri_Tabani and closing it before returning. dateToint
 * turns d-M-yyyy or dd.MM.yyyy text into day counts, so an expiry check is a plain subtraction.
 * The rest check connectivity and show a toast or a one-button alert.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class fonksiyonlar {

    // ayarlar tablosundaki kayit: 0 okul_kodu, 1 guv_kodu, 2 ogrt_no, 3 durum, 4 son_kull_tar
    public ArrayList<String> Ayarlar(Context context) {
        ArrayList<String> ayarlar = new ArrayList<String>();
        Veri_Tabani vt = new Veri_Tabani(context);
        String[] Sutunlar = new String[]{"okul_kodu", "guv_kodu", "ogrt_no", "durum", "son_kull_tar"};
        Cursor kayit = vt.getReadableDatabase().query("ayarlar", Sutunlar, null, null, null, null, "ID");
        if (kayit.moveToFirst()) {
            for (int i = 0; i < Sutunlar.length; i++) {
                ayarlar.add(kayit.getString(i));
            }
        }
        kayit.close();
        vt.close();
        return ayarlar;
    }

    public boolean ayar_kaydet(Context context, String okul_kodu, String guv_kodu, String ogrt_no,
                               String durum, String son_kull_tar) {
        Veri_Tabani vt = new Veri_Tabani(context);
        SQLiteDatabase db = vt.getWritableDatabase();
        boolean sonuc;
        // Updates when kayit_varmi finds a row for this okul_kodu and inserts otherwise. The
        // returned flag comes from whichever Veri_Tabani method ran.
        if (vt.kayit_varmi(db, okul_kodu) > 0) {
            sonuc = vt.ayarlar_update(db, okul_kodu, guv_kodu, ogrt_no, durum, son_kull_tar);
        } else {
            sonuc = vt.ayar_kaydet(db, okul_kodu, guv_kodu, ogrt_no, durum, son_kull_tar);
        }
        vt.close();
        return sonuc;
    }

    public String getTarih() {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    }

    // "20.07.2025" ya da "5-3-2027" tarihini gun sayisina cevirir.
    public int dateToint(String tarih) {
        // Dots become dashes, so both separators parse into day, month and year. Fewer than three
        // parts throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        String[] dizi = tarih.replace(".", "-").split("-");
        // UTC with cleared fields gives midnight with no daylight-saving shift, so the division
        // below is exact. The epoch day gives 0 and the day after it gives 1, so a difference of
        // two results is the number of calendar days between them.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(dizi[2]), Integer.parseInt(dizi[1]) - 1, Integer.parseInt(dizi[0]));
        return (int) (c.getTimeInMillis() / (24L * 60 * 60 * 1000));
    }

    public boolean isInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ag = cm.getActiveNetworkInfo();
        return ag != null && ag.isConnected();
    }

    public void mesaj_goster(String mesaj, Context context) {
        Toast.makeText(context, mesaj, Toast.LENGTH_LONG).show();
    }

    public static AlertDialog showDialog2(Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder mobil_dialog = new AlertDialog.Builder(act);
        mobil_dialog.setTitle(title);
        mobil_dialog.setMessage(message);
        // The listener does nothing, so the positive button only dismisses the dialog.
        mobil_dialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        return mobil_dialog.show();
    }
}
