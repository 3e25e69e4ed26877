/*
 * Fetches a URL with one GET request and returns the whole body decoded as UTF-8, or an empty
 * string on any failure, so a failed request looks the same as an empty reply.
 */
package com.obnerix.usbkey_cep_anahtar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    // Url'ye GET istegi yapar, cevabi dondurur. Hata olursa bos metin doner.
    public String Url_den_Veri_al(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // An HTTP error status such as 404 makes getInputStream throw, and the catch below
            // turns that into the empty result.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream cevap = new ByteArrayOutputStream();
            byte[] tampon = new byte[1024];
            int n;
            while ((n = in.read(tampon)) > 0) {
                cevap.write(tampon, 0, n);
            }
            in.close();
            conn.disconnect();
            return cevap.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
