/*
 * Serves the backend's requests from a JSON file over HTTPS on loopback port 443, using the JVM's
 * trust store as its own key store, and starts only once per JVM. Each request goes to handle: a
 * POST to /b2b-login/ is parsed as multipart form fields and succeeds only when the e-mail matches
 * and the password field equals a SHA-256 hash of the current yyyyMMdd date, hash_secret and the
 * stored password. A path that matches any user's get_outfits.ajax.php returns the same outfits
 * array for every user. A path that matches a logo URL is served from the stubs folder. Other
 * paths get 404, and exceptions get 500.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop's B2B backend, which can't be had here. It serves HTTPS on port 443 of
 * this machine (stubs/hosts points the backend's name here) and answers from stubs/backend-data.json:
 * the login, the outfit list under each user's digistore_url, and the logo image.
 */
public class BackendStub {
    private static final String DATA_FILE = "stubs/backend-data.json";
    private static HttpsServer server;

    private final JSONObject data;

    private BackendStub(JSONObject data) {
        this.data = data;
    }

    /** Starts the stand-in once per JVM; the key store is the trust store the JVM was given. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String storeFile = System.getProperty("javax.net.ssl.trustStore");
        char[] storePassword = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(storeFile)) {
            keyStore.load(in, storePassword);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, storePassword);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        BackendStub backend = new BackendStub(new JSONObject(
                new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", backend::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST") && path.equals("/b2b-login/")) {
                reply(exchange, 200, "application/json", login(formFields(exchange)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i).getJSONObject("data");
                if (path.equals(pathOf(user.getString("digistore_url") + "get_outfits.ajax.php"))) {
                    reply(exchange, 200, "application/json",
                            data.getJSONArray("outfits").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String logoPath = pathOf(user.getString("logo_url"));
                if (path.equals(logoPath)) {
                    String fileName = logoPath.substring(logoPath.lastIndexOf('/') + 1);
                    reply(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs", fileName)));
                    return;
                }
            }
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The user's data when the e-mail is known and the password hash is today's one. */
    private String login(Map<String, String> fields) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            JSONObject userData = user.getJSONObject("data");
            if (userData.getString("user_email").equals(fields.get("user"))
                    && passwordHash(user.getString("password")).equals(fields.get("password"))) {
                return new JSONObject().put("login", "success").put("data", userData).toString();
            }
        }
        return new JSONObject().put("login", "failed").toString();
    }

    /** SHA-256 of today's yyyyMMdd, the shared secret and the password, as 64 lowercase hex digits. */
    private String passwordHash(String password) throws Exception {
        String raw = new SimpleDateFormat("yyyyMMdd").format(new Date()) + data.getString("hash_secret") + password;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(raw.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The fields of a multipart/form-data body by name. */
    private static Map<String, String> formFields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundaryAt = contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            return fields;
        }
        String boundary = "--" + contentType.substring(boundaryAt + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps every byte, so each value is decoded as UTF-8 once cut out.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String pathOf(String url) {
        return URI.create(url).getPath();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
