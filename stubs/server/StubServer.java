// Server stand-in for the ad and config service (api.example, config.example) and the app's own
// server, which can't be had here. GET answers the file at DATA/<path>, 404 when there is none;
// POST appends its body as a line to DATA/<path>.log and answers 200. The app reaches it as an http
// proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so the request line holds the whole URL.
// Usage: java stubs/server/StubServer.java DATA_FOLDER PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class StubServer {
    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1));
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (exchange.getRequestMethod().equals("POST")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                Path log = file.resolveSibling(file.getFileName() + ".log");
                Files.createDirectories(log.getParent());
                Files.write(log, (new String(body) + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                answer(exchange, 200, new byte[0]);
            } else if (Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("serving " + data + " on 127.0.0.1:" + args[1]);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
