// Stand-in for the two servers that the app calls by http:// URL and that can't be had here.
// It listens on 127.0.0.1; the app reaches it through the JVM's http.proxyHost / http.proxyPort.
//  - usbkey-mobil-onay-kontrol-2.php (activation) grants the licence: this stand-in always refuses.
//  - usbkey-tahta-durumu-degistir.php commands the classroom's smart board: it prints the request
//    and answers OK when okul_kodu, guv_kodu, sinif_adi and durum are all given, an error otherwise.
package sunucu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Sunucu {

    public static void main(String[] args) throws IOException {
        System.out.println("Sunucu 127.0.0.1:" + baslat(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    // Sunucuyu baslatir (0: bos bir port), dinledigi portu dondurur.
    public static int baslat(int port) throws IOException {
        HttpServer sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sunucu.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange istek) throws IOException {
                String yol = istek.getRequestURI().getPath();
                Map<String, String> p = parametreler(istek.getRequestURI().getRawQuery());
                String cevap;
                int kod = 200;
                if (yol.endsWith("/usbkey-mobil-onay-kontrol-2.php")) {
                    System.out.println("Etkinlestirme istegi reddedildi: " + p);
                    cevap = "HATA";
                } else if (yol.endsWith("/usbkey-tahta-durumu-degistir.php")) {
                    System.out.println("Tahta istegi: okul_kodu=" + p.get("okul_kodu") + ", guv_kodu=" + p.get("guv_kodu")
                            + ", sinif_adi=" + p.get("sinif_adi") + ", durum=" + p.get("durum"));
                    boolean tam = true;
                    for (String ad : new String[]{"okul_kodu", "guv_kodu", "sinif_adi", "durum"}) {
                        tam &= p.get(ad) != null && !p.get(ad).isEmpty();
                    }
                    cevap = tam ? "OK" : "HATA: eksik parametre";
                } else {
                    kod = 404;
                    cevap = "bulunamadi";
                }
                byte[] govde = cevap.getBytes("UTF-8");
                istek.sendResponseHeaders(kod, govde.length);
                OutputStream out = istek.getResponseBody();
                out.write(govde);
                out.close();
            }
        });
        sunucu.start();
        return sunucu.getAddress().getPort();
    }

    private static Map<String, String> parametreler(String sorgu) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (sorgu != null) {
            for (String parca : sorgu.split("&")) {
                String[] ad_deger = parca.split("=", 2);
                p.put(URLDecoder.decode(ad_deger[0], "UTF-8"), ad_deger.length > 1 ? URLDecoder.decode(ad_deger[1], "UTF-8") : "");
            }
        }
        return p;
    }
}
