package com.brightcove.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test helper: a web server on this machine that answers each path with the status and body
 * given to it (a 404 for other paths), and keeps the last request's headers and body.
 */
public class TestServer implements AutoCloseable {

    final HttpServer mServer;
    final Map<String, Object[]> mAnswers = new ConcurrentHashMap<String, Object[]>();
    volatile String lastBody;
    volatile com.sun.net.httpserver.Headers lastHeaders;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads it back.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // Kept for every request, including those answered with 404.
            lastHeaders = exchange.getRequestHeaders();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Paths match exactly, without the query.
            Object[] answer = mAnswers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] { 404, "" });
            // For a 302 the body is the target path, made absolute with url(); it is also sent as
            // the response body.
            if (answer[0].equals(302)) {
                exchange.getResponseHeaders().set("Location", url((String) answer[1]));
            }
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /** Answers the path with the status and body; a 302 redirects to the path given as body. */
    public TestServer answer(String pPath, int pStatus, String pBody) {
        mAnswers.put(pPath, new Object[] { pStatus, pBody });
        return this;
    }

    public String url(String pPath) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + pPath;
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        mServer.stop(0);
    }
}
