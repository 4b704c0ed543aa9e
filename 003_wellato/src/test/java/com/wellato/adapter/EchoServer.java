/*
 * A local HTTP server for the adapter tests that answers every request with a JSON object
 * describing it: method, path, raw query, four chosen headers and the parsed body. Tests open it
 * in try-with-resources, point a connection at host() and read the echoed values back from the
 * adapter's result. The static helpers build input maps and supply spec resources as plain or
 * zipped streams.
 */
package com.wellato.adapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the remote API in the adapter tests: answers every request with what it received.
 */
public final class EchoServer implements AutoCloseable {

    private final HttpServer server;

    public EchoServer() throws IOException {
        // Port 0 lets the system pick a free port, so parallel or repeated runs do not clash;
        // host() reports the chosen one.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject echo = new JsonObject();
            echo.addProperty("method", exchange.getRequestMethod());
            echo.addProperty("path", exchange.getRequestURI().getPath());
            echo.addProperty("query", exchange.getRequestURI().getRawQuery());
            for (String header : new String[] {"Authorization", "X-Request-Id", "Accept", "Content-Type"}) {
                // A header the request lacks is added with a null value.
                echo.addProperty(header, exchange.getRequestHeaders().getFirst(header));
            }
            // The body must be JSON or empty; an empty body is echoed as null rather than parsed.
            echo.add("body", body.isEmpty() ? null : JsonParser.parseString(body));
            byte[] reply = echo.toString().getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 reply, not its character count.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        // A delay of zero stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Inputs or connection properties from name, value pairs. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Takes arguments in name, value order, so an odd count throws when the last name has no
        // value; a repeated name keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    public static InputStream resource(String name) {
        return EchoServer.class.getResourceAsStream(name);
    }

    /** A zip holding the resource one folder down, as an upload may. */
    public static InputStream zipped(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); InputStream in = resource(name)) {
            // The entry sits under an api folder with the resource's own file name, e.g.
            // /openapi/pets.yaml becomes api/pets.yaml.
            zip.putNextEntry(new ZipEntry("api" + name.substring(name.lastIndexOf('/'))));
            in.transferTo(zip);
        }
        return new java.io.ByteArrayInputStream(bytes.toByteArray());
    }
}
