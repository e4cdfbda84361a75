// Stand-in for the bank's gateway (not the real server): one HTTP server on 127.0.0.1 that routes by the last
// path segment, decodes the app's payloads (RSA, plain, form) and hands them to Commands and Services.
// okhttp leaves '{', '}', '[', ']', '|' raw in the jwt-json and reg queries, which HttpServer answers with 400, so a
// small front on the public port escapes them in the request line and relays each connection to the HttpServer.
package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Loads seed.json into a Bank and an RSA private key from a PKCS#8 PEM resource. It then starts an
 * HttpServer on a free loopback port and a front ServerSocket on the requested port. Each accepted
 * front connection gets a daemon thread running relay. relay reads the request head up to the
 * blank line and percent-escapes unsafe characters in the request target. It drops any Connection
 * header, adds "Connection: close", and then pumps bytes both ways until either side closes. serve
 * reads the query and body and calls route while holding the bank's lock, so calls to route never
 * run at the same time. It picks the content type from the reply: byte arrays as PNG, JsonElements
 * as JSON, and other text by its first characters. An exception inside that step becomes a code-30
 * format-error reply, still sent with status 200. query splits on '&' but folds a piece whose name
 * is not in KEYS, or has already been seen, into the previous value. A query starting with "json="
 * is kept whole.
 */
public class Gateway {
    private static final List<String> KEYS = Arrays.asList("msgtype", "id", "msg", "json", "phoneno", "curr", "amount", "cardtype");

    public final Bank bank;
    private final PrivateKey key;
    private final HttpServer server;
    private final ServerSocket front;
    private final Commands commands;
    private final Services services;

    private Gateway(int port) throws Exception {
        bank = new Bank(new JsonParser().parse(resource("seed.json")).getAsJsonObject());
        String pem = resource("gateway_private.pem").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        commands = new Commands(bank);
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        services = new Services(bank, this);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket client = front.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                relay(client);
                            }
                        });
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "gateway-front").start();
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            final InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last4 = 0;
            for (int b; last4 != 0x0d0a0d0a && (b = in.read()) >= 0; last4 = last4 << 8 | b) {
                head.write(b);
            }
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            String line = lines[0];
            int a = line.indexOf(' ');
            int z = line.lastIndexOf(' ');
            if (a < 0 || z <= a) {
                return;
            }
            StringBuilder out = new StringBuilder(line.substring(0, a + 1));
            for (char ch : line.substring(a + 1, z).toCharArray()) {
                out.append(ch > 126 || ch < 33 || "{}[]|\\^`\"<>".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            out.append(line.substring(z)).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].toLowerCase().startsWith("connection:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            final OutputStream toBack = back.getOutputStream();
            toBack.write(out.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            Thread body = new Thread(new Runnable() {
                @Override
                public void run() {
                    pump(in, toBack);
                }
            });
            body.setDaemon(true);
            body.start();
            pump(back.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    public static Gateway start(int port) {
        try {
            return new Gateway(port);
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in did not start", e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = 8085;
        String setting = System.getProperty("gateway", "");
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else if (setting.matches(".*:\\d+/?$")) {
            port = Integer.parseInt(setting.replaceAll(".*:(\\d+)/?$", "$1"));
        }
        Gateway g = start(port);
        System.out.println("Gateway stand-in on http://127.0.0.1:" + g.port());
    }

    static String resource(String name) throws IOException {
        InputStream in = Gateway.class.getResourceAsStream("/" + name);
        if (in == null) {
            File f = new File("stubs/gateway/" + name);
            in = new FileInputStream(f.exists() ? f : new File(name));
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        String type = "application/json";
        byte[] body;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = query(uri.getRawQuery());
            String posted = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Object reply;
            synchronized (bank) {
                reply = route(last, q, posted, ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (reply instanceof byte[]) {
                type = "image/png";
                body = (byte[]) reply;
            } else {
                String text = reply.toString();
                if (!(reply instanceof JsonElement)) {
                    type = text.startsWith("<html") ? "text/html" : text.startsWith("<") ? "text/xml" : "text/plain";
                }
                body = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = Commands.reply(30, "Format error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(String last, Map<String, String> q, String posted, String auth) throws Exception {
        String json = q.get("json");
        if (last.equals("JsonReceiver")) {
            String msg = q.containsKey("msg") ? q.get("msg") : "";
            String plain = "jwt-json".equals(q.get("msgtype")) ? percentDecode(msg) : decrypt(formDecode(msg));
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            return commands.run(parse(plain), percentDecode(q.get("id")), bearer);
        } else if (last.equals("MessageReceiver")) {
            return commands.message(parse(decrypt(formDecode(json))));
        } else if (last.equals("SMSReceiver")) {
            return services.sms(parse(formDecode(json)));
        } else if (last.equals("reg")) {
            return services.register(parse(percentDecode(json)));
        } else if (last.equals("send")) {
            return services.send(parse(formDecode(json)));
        } else if (last.equals("sendSupport")) {
            return services.support(parse(posted));
        } else if (last.equals("geoloc.json")) {
            return services.geoloc();
        } else if (last.equals("xc.jsp")) {
            return services.cardFunding(formDecode(q.get("phoneno")), formDecode(q.get("amount")), formDecode(q.get("curr")), formDecode(q.get("cardtype")));
        } else if (last.endsWith(".png")) {
            return services.logo(last);
        }
        return Commands.reply(40, "Unknown service " + last);
    }

    String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Query values stay raw; a piece that is not a known key belongs to the value before it (raw JSON may hold '&'). */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) {
            return m;
        }
        if (raw.startsWith("json=")) {
            m.put("json", raw.substring(5));
            return m;
        }
        String key = null;
        for (String part : raw.split("&", -1)) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            if (KEYS.contains(k) && !m.containsKey(k)) {
                key = k;
                m.put(k, eq < 0 ? "" : part.substring(eq + 1));
            } else if (key != null) {
                m.put(key, m.get(key) + "&" + part);
            }
        }
        return m;
    }

    static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    static String formDecode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return percentDecode(s);
        }
    }

    /** %XX only; '+' stays '+'. */
    static String percentDecode(String s) {
        if (s == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Base64 of 256-byte RSA/ECB/PKCS1Padding blocks, as Encryptor.encryptRSA makes them. */
    String decrypt(String base64) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 256) {
            out.write(c.doFinal(data, i, Math.min(256, data.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static byte[] sha(String alg, String text) {
        try {
            return MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * Inverse of Encryptionist.scramblePin: Base64 -> hex(pin XOR SHA-256(phone)) + hex(tag). Returns the PIN for the
     * first phone whose tag checks, or null.
     */
    static String unscramble(String scrambled, String... phones) {
        String code;
        try {
            code = new String(Base64.getMimeDecoder().decode(scrambled.trim()), StandardCharsets.UTF_8).toLowerCase();
        } catch (Exception e) {
            return null;
        }
        if (code.length() < 8 || code.length() % 2 != 0 || code.length() > 72 || !code.matches("[0-9a-f]*")) {
            return null;
        }
        String tag = code.substring(code.length() - 8);
        for (String phone : phones) {
            if (phone == null || phone.isEmpty()) {
                continue;
            }
            byte[] k = sha("SHA-256", phone);
            byte[] pin = new byte[(code.length() - 8) / 2];
            for (int i = 0; i < pin.length; i++) {
                pin[i] = (byte) (Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16) ^ k[i]);
            }
            String p = new String(pin, StandardCharsets.UTF_8);
            if (hex(sha("SHA-256", phone + ":" + p)).substring(0, 8).equals(tag)) {
                return p;
            }
        }
        return null;
    }
}
