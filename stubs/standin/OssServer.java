package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the OSS object store, reached through a CNAME host. PUT /key stores the body under
 * its key when it is signed ("OSS keyId:signature", HMAC-SHA1 over the OSS string to sign) with
 * credentials that the backend stand-in granted, else 403; GET /key serves the object back.
 * It listens on this machine, on a port chosen at start.
 */
public final class OssServer {
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static final Map<String, String[]> grants = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Starts the store once; returns its address, e.g. http://localhost:40123. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", OssServer::handle);
            server.start();
        }
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Lets the holder of these temporary credentials write into the bucket. */
    public static void grant(String bucket, String accessKeyId, String accessKeySecret, String token) {
        // Grants never expire here, whereas OSS refuses temporary credentials once they have
        // expired.
        grants.put(accessKeyId, new String[]{bucket, accessKeySecret, token});
    }

    /** Stores an object as the backend does with its own access; returns its URL. */
    public static String put(String key, byte[] object) throws IOException {
        objects.put(key, object);
        return start() + "/" + key;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(1);
        byte[] body = new byte[0];
        int status = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            byte[] object = exchange.getRequestBody().readAllBytes();
            if (signed(exchange.getRequestHeaders(), key)) {
                objects.put(key, object);
            } else {
                status = 403;
            }
        } else if (objects.containsKey(key)) {
            body = objects.get(key);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean signed(Headers headers, String key) {
        String authorization = String.valueOf(headers.getFirst("Authorization"));
        int colon = authorization.lastIndexOf(':');
        String[] grant = authorization.startsWith("OSS ") && colon > 4 ? grants.get(authorization.substring(4, colon)) : null;
        if (grant == null || !grant[2].equals(headers.getFirst("x-oss-security-token"))) {
            return false;
        }
        // Of the x-oss- headers only the token is signed, and Date is never checked against the
        // clock; real OSS signs all of them, sorted, and rejects a skewed Date.
        String stringToSign = "PUT\n" + Objects.toString(headers.getFirst("Content-MD5"), "") + "\n"
                + Objects.toString(headers.getFirst("Content-Type"), "") + "\n" + headers.getFirst("Date")
                + "\nx-oss-security-token:" + grant[2] + "\n/" + grant[0] + "/" + key;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(grant[1].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(authorization.substring(colon + 1));
        } catch (Exception e) {
            return false;
        }
    }
}
