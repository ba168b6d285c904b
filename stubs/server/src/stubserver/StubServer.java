// Stand-in for the app's remote side: REST back end (api-dev.example) and Firebase Installations over HTTPS,
// image host (images.example) over HTTP. Entry point and HTTP plumbing.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.LocalTime;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
    static final SecureRandom RND = new SecureRandom();

    static void log(String s) { synchronized (OUT) { OUT.println(s); OUT.flush(); } }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    public static void main(String[] a) throws Exception {
        if (a.length != 5) {
            System.err.println("usage: StubServer <data.json> <keystore.p12> <storepass> <httpsPort> <httpPort>");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        Api api = new Api(Db.load(Path.of(a[0])));
        Fis fis = new Fis();
        char[] pass = a[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(a[1]))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        ExecutorService pool = Executors.newFixedThreadPool(16);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.parseInt(a[3])), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> serve(ex, r -> r.path.startsWith("/v1/projects/") ? fis.handle(r) : api.handle(r)));
        https.setExecutor(pool);
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.parseInt(a[4])), 64);
        http.createContext("/", ex -> serve(ex, StubServer::image));
        http.setExecutor(pool);
        https.start();
        http.start();
        log("READY");
    }

    /** A request with its body read (gunzipped for Content-Encoding: gzip). */
    static final class Req {
        final String method, path, query;
        final Headers headers;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getRawQuery();
            headers = ex.getRequestHeaders();
            InputStream in = ex.getRequestBody();
            body = ("gzip".equalsIgnoreCase(header("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes();
        }

        String header(String n) { return headers.getFirst(n); }
        String text() { return new String(body, UTF_8); }
        Map<String, String> form() { return decode(text()); }
        Map<String, String> params() { return decode(query); }

        static Map<String, String> decode(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            return m;
        }
    }

    record Res(int code, String type, byte[] body) {
        static Res json(int code, Object o) { return new Res(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8)); }
        static Res text(int code, String s) { return new Res(code, "text/plain; charset=utf-8", s.getBytes(UTF_8)); }
        static Res empty(int code) { return new Res(code, null, new byte[0]); }
    }

    interface Handler { Res handle(Req r) throws Exception; }

    static void serve(HttpExchange ex, Handler h) {
        Res res;
        try { res = h.handle(new Req(ex)); } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Map.of("message", String.valueOf(e)));
        }
        try {
            if (res.type() != null) ex.getResponseHeaders().set("Content-Type", res.type());
            boolean noBody = res.body().length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(res.code(), noBody ? -1 : res.body().length);
            if (!noBody) try (OutputStream o = ex.getResponseBody()) { o.write(res.body()); }
        } catch (IOException e) {
            log("! response failed: " + e);
        } finally {
            ex.close();
        }
        log(LocalTime.now() + " " + ex.getRequestMethod() + " " + Objects.toString(ex.getRequestHeaders().getFirst("Host"), "-")
                + ex.getRequestURI().getRawPath() + " -> " + res.code());
    }

    static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    /** images.example: any path is a small solid-colour PNG, its colour taken from the path's hash. */
    static Res image(Req r) {
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return Res.empty(405);
        return new Res(200, "image/png", PNGS.computeIfAbsent(r.path, p -> {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((p.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.85f);
            for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", bos); } catch (IOException e) { throw new UncheckedIOException(e); }
            return bos.toByteArray();
        }));
    }
}
