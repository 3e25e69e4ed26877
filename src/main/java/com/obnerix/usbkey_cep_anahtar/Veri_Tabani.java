/*
 * Keeps the app's settings in a SQLite table named ayarlar with the columns okul_kodu, guv_kodu,
 * ogrt_no, durum and son_kull_tar. onCreate builds the table with a default row for a new
 * database, onUpgrade rebuilds it and carries over the first readable row, and creteTable_Ayarlar
 * reseeds it at runtime when it is missing or empty. The other methods count, insert and update
 * rows on a handle the caller passes in, and report failures with a Toast through the stored
 * context.
 */
package com.obnerix.usbkey_cep_anahtar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class Veri_Tabani extends SQLiteOpenHelper {
    Context contxt;
    private static final String veritabani_adi = "Usbkey_Mobil";
    /**
     * Raising this number makes the framework call onUpgrade on devices that already have the
     * database.
     */
    private static final int surum = 3;




    public Veri_Tabani(Context context) {
        super(context, veritabani_adi, null, surum);
        contxt = context;
    }

    public SQLiteDatabase dbase;

    ///////////// Tablo da kayıt var mı yok mu? bak////////////
    public boolean tablo_varmi(SQLiteDatabase db) {
        // True only when the table has at least one row; a missing table makes query throw, which
        // is swallowed, so false returns without the empty-table Toast.
        boolean sonuc = false;
        try {
            String[] Sutunlar = new String[]{"ID", "okul_kodu", "guv_kodu", "ogrt_no", "durum"};
            Cursor kayitlar = db.query("ayarlar", Sutunlar, null, null, null, null, null, null);
            if (kayitlar.moveToFirst()) {
                sonuc = true;
            } else {
                sonuc = false;
                Toast.makeText(contxt, "Hiç bir kayıt bulunamadı...", Toast.LENGTH_LONG).show();
            }
            kayitlar.close();
        } catch (Exception ex) {
        }
        return sonuc;
    }

    // -----------------------------------------------------------

    public void creteTable_Ayarlar(SQLiteDatabase db) {
        String Ex;
        boolean sonuc = false;
        try {

            // Whenever tablo_varmi is false the default row is inserted; because of if not exists,
            // an existing empty table keeps its structure and just gains that row.
            sonuc = tablo_varmi(db);
            if (sonuc != true) {
                Ex = "Create table if not exists ayarlar (ID integer primary key autoincrement,"
                        + "ogrt_no TEXT,guv_kodu TEXT,okul_kodu TEXT,durum TEXT,son_kull_tar TEXT);";
                db.execSQL(Ex);
                String sql="INSERT INTO ayarlar (okul_kodu, guv_kodu, ogrt_no, durum, son_kull_tar)" +
                        " values ('750975','0','342338','X','20.07.2025');";
                db.execSQL(sql);
                Toast.makeText(contxt, "Ayarlar Tablosu yeniden oluşturuldu..", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(contxt, "Ayarlar Tablosu oluşturulamadı..", Toast.LENGTH_LONG).show();
        }
    }

    // BU METHOT VERİ TABANI YOKSA ! ILK KERE ÇALIŞIYOR...
    @Override
    public void onCreate(SQLiteDatabase db) {
        String Ex;
        try {
            String sql = "DROP TABLE if exists ayarlar";
            // Clears any ayarlar table already in the file so the create below, which lacks if not
            // exists, does not fail.
            db.execSQL(sql);

            Ex = "Create table ayarlar (ID integer primary key autoincrement,"
                    + "ogrt_no TEXT,guv_kodu TEXT,okul_kodu TEXT,durum TEXT,son_kull_tar TEXT);";
            db.execSQL(Ex);
            sql="INSERT INTO ayarlar (okul_kodu, guv_kodu, ogrt_no, durum, son_kull_tar)" +
                    " values ('750975','0','342338','X','20.07.2025');";
            db.execSQL(sql);

        } catch (Exception ex) {
            Toast.makeText(contxt.getApplicationContext(), "hata tableCreate methot\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Counts every row of ayarlar; okul_kodu is not part of the query. Returns -1 when the query
     * fails, for example on a missing table.
     */
    public int kayit_varmi(SQLiteDatabase db, String okul_kodu) {
        int sonuc = -1;
        try {
            String[] Sutunlar = new String[]{"id", "okul_kodu", "guv_kodu"};
            Cursor kayit = db.query("ayarlar", Sutunlar, null, null, null, null, null);
            sonuc = kayit.getCount();
            kayit.close();

        } catch (Exception ex) {
            Toast.makeText(contxt, "Hata oluştu. işlem başarısız.", Toast.LENGTH_LONG).show();
        }
        return sonuc;

    }

    // Yeni Kaydı Ekleme
    public boolean ayar_kaydet(SQLiteDatabase db, String okul_kodu, String guv_kodu,
                               String ogrt_no, String durum, String son_kull_tar) {
        boolean sonuc = true;
        try {
            ContentValues ce = new ContentValues();
            ce.put("okul_kodu", okul_kodu);
            ce.put("guv_kodu", guv_kodu);
            ce.put("ogrt_no", ogrt_no);
            ce.put("durum", durum);
            ce.put("son_kull_tar", son_kull_tar);
            // insertOrThrow turns a failed insert into an exception, which is how false is
            // returned; each call adds a row rather than replacing one.
            db.insertOrThrow("ayarlar", null, ce);
        } catch (Exception e) {
            Toast.makeText(contxt, "Ayarlar kaydedilemedi.", Toast.LENGTH_LONG).show();
            sonuc = false;
        }
        return sonuc;
    }

    // ayarlar daki kaydı güncellemek için
    public boolean ayarlar_update(SQLiteDatabase db, String okul_kodu, String guv_kodu, String ogrt_no,
                                  String durum, String son_kull_tar) {
        boolean sonuc = true;
        try {
            // id>=0 matches every row, since autoincrement ids start at 1, so all rows receive the
            // same values.
            String Ex = "update ayarlar set okul_kodu=?,guv_kodu=?,ogrt_no=?,durum=?,son_kull_tar=? where id>=0";
            db.execSQL(Ex, new Object[]{okul_kodu, guv_kodu, ogrt_no, durum, son_kull_tar});
        } catch (Exception e) {
            Toast.makeText(contxt, "Ayarlar kaydedilemedi.", Toast.LENGTH_LONG).show();
            sonuc = false;
        }
        return sonuc;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String okul_kodu = "", guv_kodu = "", durum = "", ogrt_no = "", Ex;
/////////////////////////////////////////////////////
        try {
            String[] Sutunlar = new String[]{"ID", "okul_kodu", "guv_kodu", "ogrt_no", "durum"};
            Cursor kayitlar = db.query("ayarlar", Sutunlar, null, null, null, null, null, null);
            // A new cursor sits before the first row, so the first getString throws and the catch
            // moves to row 0; the loop keeps the first readable row. With no rows, or if the query
            // fails, the fields stay empty strings.
            while (true) {
                try {
                    okul_kodu = kayitlar.getString(kayitlar.getColumnIndex("okul_kodu"));
                    guv_kodu = kayitlar.getString(kayitlar.getColumnIndex("guv_kodu"));
                    durum = kayitlar.getString(kayitlar.getColumnIndex("durum"));
                    ogrt_no = kayitlar.getString(kayitlar.getColumnIndex("ogrt_no"));
                    break;
                } catch (Exception ex) // okunamayan satırda sonraki kayda geç
                {
                    if (kayitlar.moveToNext() == false) {
                        break;
                    }
                    continue;
                }
            }
            kayitlar.close();
        } catch (Exception ex) {
        }
/////////////// 1. Tabloyu sil /////////
        try {
            String sql = "DROP TABLE ayarlar";
            // A failure here, such as a missing table, is ignored so the create below still runs.
            db.execSQL(sql);
        } catch (Exception ex) {
        }
/////////////////////////////////////////////////////
        try {
            Ex = "Create table ayarlar (ID integer primary key autoincrement," +
                    "ogrt_no TEXT,guv_kodu TEXT,okul_kodu TEXT,durum TEXT,son_kull_tar TEXT);";
            db.execSQL(Ex);

            // son_kull_tar is not carried over; the new row gets the fixed value written in this
            // statement.
            String sql = "INSERT INTO ayarlar (okul_kodu, guv_kodu, ogrt_no, durum, son_kull_tar)" +
                    " values (?,?,?,?,'20.07.2025');";
            db.execSQL(sql, new Object[]{okul_kodu, guv_kodu, ogrt_no, durum});
        } catch (Exception ex) {
            // On failure the error text is shown twice, followed by the old and new version
            // numbers.
            Toast.makeText(contxt, ex.getMessage(), Toast.LENGTH_SHORT).show();
            Toast.makeText(contxt, ex.getMessage(), Toast.LENGTH_SHORT).show();
            String ss = "Eski:"+oldVersion+", Yeni:" +newVersion;
            Toast.makeText(contxt, ss, Toast.LENGTH_SHORT).show();
        }
    }
}
