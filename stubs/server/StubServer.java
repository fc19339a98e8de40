/*
 * Stand-in for the app's outside hosts, which are not reachable here: updates.example (version.json and
 * the update APK), payments.example (the payment and supporters API), tools-server.example (usage pings)
 * and img.vietqr.io (the VietQR image renderer). One local HTTPS server on 127.0.0.1:443; the JVM's
 * hosts file (-Djdk.net.hosts.file) maps those names to it and its key store, made here at run time with
 * the JDK's keytool, is also the JVM's trust store (-Djavax.net.ssl.trustStore), so the app runs unchanged.
 * Started once per JVM by the tests and by the start command.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    public static final String[] HOSTS = {"updates.example", "payments.example", "tools-server.example", "img.vietqr.io"};
    public static final String ACCOUNT_NUMBER = "9704123456";
    public static final String ACCOUNT_NAME = "MIHOME TOOLS";
    // the data folder: version.json and the APK files that it names are read from here
    public static final Path DIR = Paths.get(System.getProperty("stub.dir", "target/stub"));
    // each usage ping's query, as received
    public static final List<Map<String, String>> pings = new CopyOnWriteArrayList<>();
    // orderCode -> the payment created for it
    public static final Map<Long, JSONObject> payments = new ConcurrentHashMap<>();
    public static final List<JSONObject> supporters = new CopyOnWriteArrayList<>();
    // while true, payments.example answers 503 (the payment service is down)
    public static volatile boolean paymentsDown;
    // how long updates.example waits before it answers
    public static volatile long updatesDelayMillis;
    private static final AtomicLong orderCodes = new AtomicLong(System.currentTimeMillis() / 1000);

    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.started") != null) {
            return;
        }
        Files.createDirectories(DIR);
        mapHosts(HOSTS);
        Path store = Paths.get(System.getProperty("javax.net.ssl.trustStore", DIR.resolve("stub.p12").toString()));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        if (!Files.exists(store)) {
            makeKeyStore(store, new String(password));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/tools/ping.php", StubServer::ping);
        server.createContext("/tools/", StubServer::file);
        server.createContext("/api/create-payment.php", StubServer::createPayment);
        server.createContext("/api/payos-webhook.php", StubServer::webhook);
        server.createContext("/image/", StubServer::qrImage);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("stub.started", "true");
    }

    // the names the hosts file maps to this server; the others are then unknown hosts
    public static void mapHosts(String... names) throws IOException {
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file", DIR.resolve("hosts").toString()));
        Files.writeString(hosts, "127.0.0.1 localhost " + String.join(" ", names) + "\n");
    }

    private static void makeKeyStore(Path store, String password) throws Exception {
        StringBuilder names = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            names.append(names.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=MiHome Tools stand-in", "-ext", names.toString(), "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void ping(HttpExchange exchange) throws IOException {
        pings.add(query(exchange));
        // Every ping gets 200 "OK" whatever its query holds.
        send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    // /tools/version.json and the APKs: the files of that name in the data folder, with their length
    private static void file(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(updatesDelayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        Path file = DIR.resolve(name);
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".json") ? "application/json" : "application/vnd.android.package-archive";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void createPayment(HttpExchange exchange) throws IOException {
        if (paymentsDown) {
            send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> query = query(exchange);
        String name = query.getOrDefault("name", "").trim();
        long amount = Long.parseLong(query.getOrDefault("amount", "0"));
        long orderCode = orderCodes.incrementAndGet();
        String description = ("MHT" + orderCode + " " + (name.isEmpty() ? "UNG HO" : name)).trim();
        String qrUrl = "https://img.vietqr.io/image/acb-" + ACCOUNT_NUMBER + "-compact2.png?amount=" + amount
                + "&addInfo=" + URLEncoder.encode(description, StandardCharsets.UTF_8)
                + "&accountName=" + URLEncoder.encode(ACCOUNT_NAME, StandardCharsets.UTF_8);
        JSONObject payment = new JSONObject();
        try {
            payment.put("success", true).put("orderCode", orderCode).put("amount", amount).put("name", name)
                    .put("description", description).put("accountNumber", ACCOUNT_NUMBER)
                    .put("accountName", ACCOUNT_NAME).put("qrUrl", qrUrl);
        } catch (Exception e) {
            throw new IOException(e);
        }
        payments.put(orderCode, payment);
        sendJson(exchange, 200, payment.toString());
    }

    // POST: the payment service's paid notice {data: {orderCode, amount, counterAccountName}}; GET: the supporters
    private static void webhook(HttpExchange exchange) throws IOException {
        if (paymentsDown) {
            send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject data = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("data");
                JSONObject payment = payments.get(data.getLong("orderCode"));
                if (payment == null) {
                    sendJson(exchange, 404, "{\"success\":false}");
                    return;
                }
                String name = payment.optString("name", "");
                if (name.isEmpty()) {
                    name = data.optString("counterAccountName", "Quý nhân");
                }
                String amount = String.format("%,d", data.getLong("amount")).replace(',', '.') + "đ";
                supporters.add(0, new JSONObject().put("name", name).put("amount", amount)
                        .put("time", new SimpleDateFormat("dd/MM").format(new Date())));
                sendJson(exchange, 200, "{\"success\":true}");
            } else {
                sendJson(exchange, 200, new JSONArray(supporters).toString());
            }
        } catch (org.json.JSONException e) {
            sendJson(exchange, 400, "{\"success\":false}");
        }
    }

    // a plain stand-in for the QR renderer: a PNG whose squares follow the request's query
    private static void qrImage(HttpExchange exchange) throws IOException {
        // Unlike img.vietqr.io, which draws a scannable QR code for the account and amount, this
        // draws a pattern from the URI's hash. Only equal URIs give equal pictures, and nothing in
        // the image can be decoded.
        int seed = String.valueOf(exchange.getRequestURI()).hashCode();
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int cell = (x / 8) * 25 + y / 8;
                boolean dark = ((seed >>> (cell % 31)) & 1) == 1 ^ cell % 3 == 0;
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }
}
