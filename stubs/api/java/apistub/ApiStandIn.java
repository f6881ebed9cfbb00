/*
 * Stand-in for the event app's web API (POST https://<host>/api/index.php with an "action" form
 * field, plus the GET /img/* pictures and /files/* documents it hands out), for tests and the start
 * command; not the real server. State lives in memory, seeded from stubs/api/seed.json.
 */
package apistub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Serves the app's web API on 127.0.0.1:443 over TLS, from the seeded in-memory state. */
public final class ApiStandIn {

    private final Store store;
    private final Map<String, Call.Action> actions = new HashMap<>();
    private final Map<String, byte[]> placeholders = new HashMap<>();
    private final HttpsServer server;
    private final ExecutorService pool;

    private ApiStandIn(Store store) throws Exception {
        this.store = store;
        AccountActions.register(actions);
        ContentActions.register(actions);
        SocialActions.register(actions);

        char[] password = System.getProperty("stub.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(
                Paths.get(System.getProperty("stub.keystore", "target/stub/keystore.p12")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/index.php", this::api);
        server.createContext("/img/", this::image);
        server.createContext("/files/", this::file);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
    }

    /** Loads the seed (system property stub.seed) and starts serving. */
    public static ApiStandIn start() {
        try {
            ApiStandIn s = new ApiStandIn(new Store(System.getProperty("stub.seed", "stubs/api/seed.json")));
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in did not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last mail sent to that address (a password recovery), or null. */
    public String lastMail(String address) {
        synchronized (store) {
            return store.outbox.get(address.toLowerCase());
        }
    }

    /** An organiser accepts the pending request to join the event of the account with that email. */
    public void accept(String email) {
        synchronized (store) {
            store.accountByEmail(email).addProperty("state", 1);
        }
    }

    // ---- /api/index.php ----

    private void api(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = form(readAll(ex.getRequestBody()));
            String action = params.containsKey("action") ? params.get("action") : "";
            JsonObject reply;
            synchronized (store) {
                Call.Action a = actions.get(action);
                try {
                    if (a == null) throw new Call.Fail(Call.UNKNOWN_ACTION, "Unknown action " + action);
                    reply = a.run(new Call(store, params));
                } catch (Call.Fail f) {
                    reply = Call.error(f.code, f.getMessage());
                    if (action.startsWith("messages_get_user")) reply.addProperty("utc", 0);
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", Call.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                out.put(k, v);
            }
        }
        return out;
    }

    // ---- GET /img/<name> ----

    private void image(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            byte[] body;
            synchronized (store) {
                body = store.uploads.get(name);
            }
            if (body != null) {
                send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", body);
            } else if (name.endsWith(".png") && !name.contains("/")) {
                send(ex, 200, "image/png", placeholder(name));
            } else {
                send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** A small PNG of one solid colour, picked from the name so pictures differ. */
    private synchronized byte[] placeholder(String name) throws IOException {
        byte[] png = placeholders.get(name);
        if (png == null) {
            float hue = (name.hashCode() & 0xffff) / 65536f;
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(hue, 0.45f, 0.75f));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            placeholders.put(name, png);
        }
        return png;
    }

    // ---- GET /files/<name> ----

    private void file(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            JsonObject doc = null;
            synchronized (store) {
                for (JsonObject d : store.documents) {
                    if (Store.str(d, "file").equals(Store.HOST + "/files/" + name)) doc = d;
                }
            }
            if (doc == null) {
                send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else if (name.endsWith(".pdf")) {
                send(ex, 200, "application/pdf", pdf(Store.str(doc, "name")));
            } else {
                String text = Store.str(doc, "name") + "\n\n" + Store.str(doc, "description") + "\n";
                send(ex, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** A one-page PDF showing the title. */
    private static byte[] pdf(String title) {
        String safe = title.replaceAll("[()\\\\]", " ");
        String content = "BT /F1 18 Tf 72 720 Td (" + safe + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- plumbing ----

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
