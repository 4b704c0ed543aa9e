/*
 * Stand-in for the email backend, a server that can't be had here and would command mail servers.
 * It sends no mail: it records each email request in memory and reports every recipient entry as
 * Submitted when its address is well formed and Rejected otherwise.
 */
package com.wellato.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public final class EmailBackendStandIn {

    private static final String SEND_PATH = "/api/v1/email/fabricemail";

    private static final String STATUS_PATH = "/api/v1/status/email/request/";

    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

    private final Map<String, JsonArray> requests = new HashMap<>();

    private final AtomicLong ids = new AtomicLong();

    private final HttpServer server;

    private EmailBackendStandIn(int port, String token) throws IOException {
        this.server = StandIns.serve(port, exchange -> handle(exchange, token));
    }

    /** Arguments: port and token. */
    public static void main(String[] args) throws IOException {
        EmailBackendStandIn backend = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Email backend stand-in listening on http://localhost:" + backend.getPort());
    }

    /** Starts the server on localhost; port 0 takes a free port. */
    public static EmailBackendStandIn start(int port, String token) throws IOException {
        return new EmailBackendStandIn(port, token);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange, String token) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!token.equals(exchange.getRequestHeaders().getFirst("X-Kony-Authorization"))) {
            StandIns.send(exchange, 401, StandIns.message("Invalid or missing X-Kony-Authorization token"));
        } else if ("POST".equals(exchange.getRequestMethod()) && SEND_PATH.equals(path)) {
            send(exchange, StandIns.body(exchange));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(STATUS_PATH)) {
            JsonArray messages = requests.get(path.substring(STATUS_PATH.length()));
            if (messages == null) {
                StandIns.send(exchange, 404, StandIns.message("Email request " + path.substring(STATUS_PATH.length()) + " not found"));
                return;
            }
            JsonObject status = new JsonObject();
            status.addProperty("total", messages.size());
            status.add("messages", messages);
            StandIns.send(exchange, 200, status);
        } else {
            StandIns.send(exchange, 404, StandIns.message("No such path: " + path));
        }
    }

    /** Records the request, one message per recipient entry, and answers its id. */
    private void send(HttpExchange exchange, String body) throws IOException {
        JsonArray recipients;
        try {
            recipients = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("emailServiceRequest")
                    .getAsJsonObject("emails").getAsJsonObject("email").getAsJsonObject("recipients")
                    .getAsJsonArray("recipient");
        } catch (RuntimeException e) {
            StandIns.send(exchange, 400, StandIns.message("Malformed email request: " + e.getMessage()));
            return;
        }
        if (recipients == null || recipients.isEmpty()) {
            StandIns.send(exchange, 400, StandIns.message("The email request names no recipient"));
            return;
        }
        JsonArray messages = new JsonArray();
        for (JsonElement recipient : recipients) {
            JsonObject entry = recipient.getAsJsonObject();
            String address = entry.has("emailId") ? entry.get("emailId").getAsString() : entry.get("id").getAsString();
            JsonObject message = new JsonObject();
            message.addProperty("email", address);
            message.addProperty("entryId", ids.incrementAndGet());
            message.addProperty("retrying", false);
            message.addProperty("status", ADDRESS.matcher(address).matches() ? "Submitted" : "Rejected");
            messages.add(message);
        }
        String requestId = "req-" + ids.incrementAndGet();
        requests.put(requestId, messages);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", requestId);
        StandIns.send(exchange, 200, reply);
    }
}
