package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend: a small HTTP server on this machine, on a port chosen at start.
 * Each route answers {"data": …} (what BaseResponse reads) with the object its handler returns;
 * an unknown path gets 404, a handler that throws gets 500.
 *
 * Adding routes: write a handler {@code (method, query, body) -> data} and register
 * it with one {@code route("/your/path", handler)} line in {@link #start()} (keep the handler in a
 * method here or in your own class in this folder). Callers get the address from start(), e.g.
 * {@code BackendServer.start() + "/classlearn/video/uploadParams"}.
 */
public final class BackendServer {
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();
    private static HttpServer server;

    public interface Route {
        Object answer(String method, String query, String body) throws Exception;
    }

    /** Starts the backend once (the OSS store starts at the first credentials request); returns the backend's address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            route("/classlearn/video/uploadParams", BackendServer::ossCredentials);
            route("/web/bucketStsToken", BackendServer::bucketToken);
            route("/picture/stsToken", PictureCorrection::stsToken);
            route("/picture/submit", PictureCorrection::submit);
            route("/picture/correctResult", PictureCorrection::correctResult);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
        }
        return "http://localhost:" + server.getAddress().getPort();
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Fresh temporary credentials, granted on the OSS store, for its bucket "homework"; the store's
     * address is the cnamehost. Other upload routes can answer these too, adding their own fields.
     */
    public static Map<String, Object> ossCredentials(String method, String query, String body) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        String accessKeyId = UUID.randomUUID().toString();
        String accessKeySecret = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        OssServer.grant("homework", accessKeyId, accessKeySecret, token);
        data.put("accessKeyId", accessKeyId);
        data.put("accessKeySecret", accessKeySecret);
        data.put("token", token);
        data.put("requestId", UUID.randomUUID().toString());
        data.put("expiration", Instant.now().plusSeconds(3600).toString());
        data.put("expiredTime", 3600);
        data.put("bucketName", "homework");
        data.put("region", "local");
        data.put("cnamehost", OssServer.start());
        return data;
    }

    /** A web page project's bucket token: the credentials and the key prefix that the project writes under. */
    public static Map<String, Object> bucketToken(String method, String query, String body) throws IOException {
        Map<String, Object> data = ossCredentials(method, query, body);
        data.put("allowPath", query.replaceAll(".*projectName=([^&]*).*", "$1") + "/");
        return data;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Route route = routes.get(exchange.getRequestURI().getPath());
        int status = 404;
        String answer = "{}";
        if (route != null) {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = gson.toJson(Collections.singletonMap("data",
                        route.answer(exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(), body)));
                status = 200;
            } catch (Exception e) {
                status = 500;
                answer = gson.toJson(Collections.singletonMap("message", String.valueOf(e.getMessage())));
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
