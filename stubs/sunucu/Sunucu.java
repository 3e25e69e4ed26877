// Stand-in for the two servers that the app calls by https:// URL and that can't be had here.
// It serves https on 127.0.0.1 with a certificate that it makes for the servers' host names
// (keytool) and that the JVM which starts it trusts. The app reaches it through the JVM's
// https.proxyHost / https.proxyPort: a small proxy here passes each CONNECT tunnel on to it.
//  - usbkey-mobil-onay-kontrol-2.php (activation) grants the licence: this stand-in always refuses.
//  - usbkey-tahta-durumu-degistir.php commands the classroom's smart board: it prints the request
//    and answers OK when okul_kodu, guv_kodu, sinif_adi and durum are all given, an error otherwise.
package sunucu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Sunucu {

    public static void main(String[] args) throws Exception {
        System.out.println("Sunucu 127.0.0.1:" + baslat(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    // Sunucuyu ve onun vekilini baslatir (0: bos bir port), vekilin portunu dondurur.
    public static int baslat(int port) throws Exception {
        char[] sifre = "sunucu".toCharArray();
        File dosya = new File(System.getProperty("java.io.tmpdir"), "sunucu-" + System.nanoTime() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "sunucu",
                "-keyalg", "RSA", "-validity", "2", "-dname", "CN=sunucu.example", "-ext",
                "SAN=dns:sunucu.example,dns:vendor.example,dns:www.vendor.example",
                "-keystore", dosya.getPath(), "-storepass", "sunucu").inheritIO().start().waitFor();
        KeyStore anahtarlar = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dosya)) {
            anahtarlar.load(in, sifre);
        }
        dosya.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(anahtarlar, sifre);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(anahtarlar);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // bu JVM'deki https baglantilari sunucunun sertifikasina guvenir
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        HttpsServer sunucu = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sunucu.setHttpsConfigurator(new HttpsConfigurator(ssl));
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
        return vekil(port, sunucu.getAddress().getPort());
    }

    // "CONNECT host:443" isteginin baglantisini sunucuya aktaran vekil; portunu dondurur.
    private static int vekil(int port, final int hedef) throws IOException {
        final ServerSocket vekil = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        baslat_is(() -> {
            while (true) {
                try {
                    Socket istemci = vekil.accept();
                    InputStream in = istemci.getInputStream();
                    for (int son = 0; son != 0x0d0a0d0a; ) {  // istek basliklari bos satira dek okunur
                        int b = in.read();
                        if (b < 0) {
                            break;
                        }
                        son = (son << 8) | b;
                    }
                    Socket sunucu = new Socket("127.0.0.1", hedef);
                    istemci.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                    aktar(istemci, sunucu);
                    aktar(sunucu, istemci);
                } catch (IOException ex) {
                    return;
                }
            }
        });
        return vekil.getLocalPort();
    }

    private static void aktar(final Socket kaynak, final Socket hedef) {
        baslat_is(() -> {
            try {
                InputStream in = kaynak.getInputStream();
                OutputStream out = hedef.getOutputStream();
                byte[] tampon = new byte[4096];
                for (int n; (n = in.read(tampon)) > 0; ) {
                    out.write(tampon, 0, n);
                }
                hedef.shutdownOutput();
            } catch (IOException ex) {
                // baglanti kapandi
            }
        });
    }

    private static void baslat_is(Runnable is) {
        Thread t = new Thread(is);
        t.setDaemon(true);
        t.start();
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
