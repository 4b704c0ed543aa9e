/* Helpers shared by the backend stand-ins in this package. */
package com.wellato.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class StandIns {

    private StandIns() {
    }

    /** Serves the handler under /api/v1/ on localhost; port 0 takes a free port. */
    static HttpServer serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v1/", handler);
        server.start();
        return server;
    }

    static JsonObject message(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json;
    }

    /** The request body, decoded with the charset its Content-Type names, else UTF-8. */
    static String body(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Charset charset = type != null && type.contains("charset=")
                ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
        return new String(exchange.getRequestBody().readAllBytes(), charset);
    }

    static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
