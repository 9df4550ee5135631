/*
 * Stand-in for the app's server, which can't be had here; it is not compiled into the app.
 * It keeps each application's status as it was last set by a POST of
 * {"deactivated": <boolean>, "deactivation_html": "<html>"} to /apps/<applicationID>/configuration,
 * and answers a GET of that path with it; an application never set is active.
 * It listens on this machine only. Start it with: java stubs/appserver/AppServer.java <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    static final String ACTIVE = "{\"deactivated\": false, \"deactivation_html\": \"\"}";

    public static void main(String[] args) throws IOException {
        Map<String, String> statuses = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/apps/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.matches("/apps/[^/]+/configuration")) {
                answer(exchange, 404, "");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                statuses.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer(exchange, 200, statuses.get(path));
            } else {
                answer(exchange, 200, statuses.getOrDefault(path, ACTIVE));
            }
        });
        server.start();
        System.out.println("App server stand-in on http://localhost:" + args[0]);
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
