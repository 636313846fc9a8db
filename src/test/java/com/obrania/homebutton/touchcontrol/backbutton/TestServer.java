/*
 * Serves canned answers to the app's plain-http calls during a test. Its constructor both starts
 * the server and points the JVM-wide http proxy at it, so creating one redirects traffic at once.
 * AppTest stops the server and clears both proxy properties after each test. Request handling runs
 * on the server's threads while the test thread edits answers and reads requests, hence the
 * concurrent collections.
 */
package com.obrania.homebutton.touchcontrol.backbutton;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's servers for a test, on this machine: the JVM's http proxy points every plain-http
 * request at it. GET answers the body set for the path, else 404; every request is recorded as
 * "METHOD path body".
 */
public class TestServer {
    /**
     * Keyed by path alone: getPath drops any query string, so requests that differ only in the
     * query get the same answer.
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free loopback port, which the proxy properties then read
        // back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + " " + body);
            // POST is always answered "ok", whatever answers holds.
            String answer = "POST".equals(exchange.getRequestMethod()) ? "ok" : answers.get(path);
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, whereas 0 would mean chunked.
            // For example, a GET for an unset path gets 404 with no body, and an answer of "" gets
            // 200 with no body.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public long count(String path) {
        // Each record is "METHOD path body", so index 1 is the path. For example, "GET
        // /ezad/get_native_ads " yields "/ezad/get_native_ads".
        return requests.stream().filter(r -> r.split(" ")[1].equals(path)).count();
    }

    public void stop() {
        server.stop(0);
    }
}
