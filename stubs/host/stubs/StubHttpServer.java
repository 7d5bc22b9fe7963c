// Stand-in for the app's web hosts (the settings server root.php, and the *.example hosts the code
// names): one small HTTP server on 127.0.0.1. The app reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the URLs in the code stay as written.
// Image previews come from ImageArchive; the pictures in the media host's /images/ folder (e.g. a
// moment's picture) are the files under stubs/data/images; other files (e.g. profile pictures not
// there) are not found, and the app shows its placeholders.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubHttpServer {

    public static final int DEFAULT_PORT = 18080;

    /** The settings text (fields joined by <ttx#$%>) and the time it last changed. */
    public volatile String settingsText;
    public volatile long settingsModified;
    public volatile int settingsDownloads;
    public final RouteServer route;
    public final ImageArchive images = new ImageArchive();

    private final int port;
    private final File media;
    private HttpServer server;

    public StubHttpServer(int port, File dataDir) throws Exception {
        File settings = new File(dataDir, "settings.txt");
        settingsText = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8).trim();
        settingsModified = settings.lastModified();
        this.port = port;
        media = new File(dataDir, "images");
        route = new RouteServer(dataDir);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        images.start("tcp://127.0.0.1:1883");
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            images.stop();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/root.php")) {
                settings(ex);
            } else if (path.endsWith("/thumbstalkroute2.php") && String.valueOf(ex.getRequestURI().getQuery()).matches("data=[^/&]+\\.jpg/\\d+&mode=0")) {
                String q = ex.getRequestURI().getQuery();
                byte[] jpg = images.preview(q.substring(5, q.indexOf(".jpg/")), Integer.parseInt(q.substring(q.indexOf(".jpg/") + 5, q.indexOf('&'))));
                if (jpg == null) {
                    send(ex, 404, "not found");
                } else {
                    ex.sendResponseHeaders(200, jpg.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(jpg);
                    }
                }
            } else if (path.endsWith("/thumbstalkroute2.php")) {
                String form = "POST".equals(ex.getRequestMethod()) ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
                send(ex, 200, route.answer(form));
            } else if (path.startsWith("/images/") && new File(media, path.substring(8)).isFile()) {
                byte[] b = Files.readAllBytes(new File(media, path.substring(8)).toPath());
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b);
                }
            } else {
                send(ex, 404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        }
    }

    /** GET: Last-Modified of the settings; POST ?gbs4si4TT: the settings text, encrypted. */
    private void settings(HttpExchange ex) throws Exception {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(settingsModified)));
        if ("POST".equals(ex.getRequestMethod()) && "gbs4si4TT".equals(ex.getRequestURI().getQuery())) {
            settingsDownloads++;
            send(ex, 200, encrypt(settingsText));
        } else {
            send(ex, 200, "");
        }
    }

    /** The settings protocol's encryption, as the app's library.MCrypt decrypts it. */
    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("tT5eTt1nG5k3y016".getBytes(), "AES"),
                new IvParameterSpec("tT5eTt1nG5iV0016".getBytes()));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
