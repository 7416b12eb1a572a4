/*
 * Stand-in for the game's Thrift-over-HTTP endpoint as ThriftHttpClient meets it: a plain HTTP
 * server (JDK com.sun.net.httpserver) on 127.0.0.1 (a free port). Each POST to /thrift is answered
 * with its own body (an echo service, application/x-thrift). A request without the server's
 * "session" cookie gets a new session: Set-Cookie session=<id>, kept a day (Max-Age), path /.
 * Other methods: 405.
 *
 * Test controls: url(), requests() (each request received, oldest first: its headers and body),
 * sessions() (the session ids issued, oldest first).
 */
package com.elmedor.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ThriftHttpServer implements AutoCloseable {

    public static final class Request {
        public final Headers headers;
        public final byte[] body;

        Request(Headers headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final List<String> sessions = new ArrayList<>();

    public ThriftHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/thrift", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/thrift";
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<String> sessions() {
        return new ArrayList<>(sessions);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                requests.add(new Request(exchange.getRequestHeaders(), body));
                if (!hasSession(exchange.getRequestHeaders().get("Cookie"))) {
                    String id = UUID.randomUUID().toString();
                    sessions.add(id);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Max-Age=86400; Path=/");
                }
            }
            exchange.getResponseHeaders().add("Content-Type", "application/x-thrift");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Whether a Cookie header carries a session this server issued. */
    private boolean hasSession(List<String> cookieHeaders) {
        if (cookieHeaders == null) {
            return false;
        }
        for (String header : cookieHeaders) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals("session") && sessions.contains(parts[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
