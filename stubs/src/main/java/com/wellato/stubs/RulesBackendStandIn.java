/*
 * Stand-in for the rules backend, a server that can't be had here. It serves the admin engine's
 * rule paths over HTTP from rules held in memory, loaded at start from rules-backend-data.json,
 * and keeps custom rules and update requests in memory only.
 */
package com.wellato.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public final class RulesBackendStandIn {

    /** Every update or delete request is applied on this many runtime nodes. */
    private static final int RUNTIME_NODES = 2;

    private static final String USER = "admin";

    private final List<Rule> rules;

    private final Map<Long, JsonArray> updateRequests = new HashMap<>();

    private final AtomicLong ids = new AtomicLong();

    private final HttpServer server;

    private RulesBackendStandIn(int port, String token, List<Rule> rules) throws IOException {
        this.rules = rules;
        this.server = StandIns.serve(port, exchange -> handle(exchange, token));
    }

    /** Arguments: port and token. */
    public static void main(String[] args) throws IOException {
        RulesBackendStandIn backend = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Rules backend stand-in listening on http://localhost:" + backend.getPort());
    }

    /** Starts the server on localhost; port 0 takes a free port. */
    public static RulesBackendStandIn start(int port, String token) throws IOException {
        List<Rule> rules;
        try (Reader data = new InputStreamReader(
                RulesBackendStandIn.class.getResourceAsStream("/rules-backend-data.json"), StandardCharsets.UTF_8)) {
            rules = new Gson().fromJson(data, new TypeToken<List<Rule>>() { }.getType());
        }
        return new RulesBackendStandIn(port, token, rules);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange, String token) throws IOException {
        if (!token.equals(exchange.getRequestHeaders().getFirst("X-Kony-Authorization"))) {
            StandIns.send(exchange, 401, StandIns.message("Invalid or missing X-Kony-Authorization token"));
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        String body = StandIns.body(exchange);
        try {
            JsonElement result = route(exchange.getRequestMethod(), path, body);
            if (result == null) {
                StandIns.send(exchange, 404, StandIns.message("No such path: " + exchange.getRequestURI().getPath()));
                return;
            }
            JsonObject reply = new JsonObject();
            reply.add("result", result);
            StandIns.send(exchange, 200, reply);
        } catch (BackendError e) {
            JsonObject error = StandIns.message(e.getMessage());
            error.addProperty("errorCode", e.code);
            StandIns.send(exchange, 400, error);
        }
    }

    private JsonElement route(String method, String[] path, String body) throws BackendError {
        boolean get = "GET".equals(method);
        if (path.length == 2 && get && "ruleSetNames".equals(path[1])) {
            return ruleSets(path[0]);
        } else if (path.length == 4 && get && "ruleNames".equals(path[1])) {
            JsonArray names = new JsonArray();
            ruleSetRules(path[0], path[2], path[3]).forEach(rule -> names.add(rule.ruleName));
            return names;
        } else if (path.length == 4 && get && "rules".equals(path[1]) && "status".equals(path[2])) {
            return status(path[3]);
        } else if (path.length == 5 && "rules".equals(path[1])) {
            Rule rule = find(path);
            if (get) {
                return new JsonPrimitive(rule.rule);
            } else if ("POST".equals(method)) {
                boolean blank = body.isBlank();
                if (!blank) {
                    rule.customRule = body;
                }
                return record("update", blank);
            } else if ("DELETE".equals(method)) {
                requireCustomRule(rule);
                rule.customRule = null;
                return record("delete", false);
            }
        } else if (path.length == 6 && get && "rules".equals(path[1]) && "runtime".equals(path[5])) {
            return new JsonPrimitive(requireCustomRule(find(path)));
        }
        return null;
    }

    private JsonArray ruleSets(String envId) throws BackendError {
        Set<String> seen = new LinkedHashSet<>();
        JsonArray ruleSets = new JsonArray();
        for (Rule rule : envRules(envId)) {
            if (seen.add(rule.ruleSetName + "/" + rule.version)) {
                JsonObject ruleSet = new JsonObject();
                ruleSet.addProperty("ruleSetName", rule.ruleSetName);
                ruleSet.addProperty("version", rule.version);
                ruleSets.add(ruleSet);
            }
        }
        return ruleSets;
    }

    private List<Rule> envRules(String envId) throws BackendError {
        List<Rule> found = rules.stream().filter(rule -> rule.envId.equals(envId)).collect(Collectors.toList());
        if (found.isEmpty()) {
            throw new BackendError(4001, "Environment " + envId + " not found");
        }
        return found;
    }

    private List<Rule> ruleSetRules(String envId, String ruleSetName, String version) throws BackendError {
        List<Rule> found = envRules(envId).stream()
                .filter(rule -> rule.ruleSetName.equals(ruleSetName) && rule.version.equals(version))
                .collect(Collectors.toList());
        if (found.isEmpty()) {
            throw new BackendError(4002, "Rule set " + ruleSetName + " version " + version + " not found");
        }
        return found;
    }

    /** path: envId, "rules", ruleSetName, version, ruleName. */
    private Rule find(String[] path) throws BackendError {
        return ruleSetRules(path[0], path[2], path[3]).stream().filter(rule -> rule.ruleName.equals(path[4]))
                .findFirst().orElseThrow(() -> new BackendError(4003, "Rule " + path[4] + " not found"));
    }

    private static String requireCustomRule(Rule rule) throws BackendError {
        if (rule.customRule == null) {
            throw new BackendError(4004, "Rule " + rule.ruleName + " has no custom rule");
        }
        return rule.customRule;
    }

    /** Records an update request with one entry per runtime node and returns its id. */
    private JsonPrimitive record(String action, boolean failed) {
        long requestId = ids.incrementAndGet();
        long now = System.currentTimeMillis();
        JsonArray entries = new JsonArray();
        for (int node = 1; node <= RUNTIME_NODES; node++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", requestId * 100 + node);
            entry.addProperty("nodeId", node);
            entry.addProperty("notificationId", requestId);
            entry.addProperty("action", action);
            entry.addProperty("status", failed ? "failed" : "completed");
            entry.addProperty("errorMessage", failed ? "Custom rule text is blank on node " + node : null);
            entry.addProperty("createdUserID", USER);
            entry.addProperty("createdTimestamp", now);
            entry.addProperty("lastUpdatedUserID", USER);
            entry.addProperty("lastUpdatedTimestamp", now);
            entries.add(entry);
        }
        updateRequests.put(requestId, entries);
        return new JsonPrimitive(String.valueOf(requestId));
    }

    private JsonArray status(String updateRequestId) throws BackendError {
        JsonArray entries = updateRequestId.matches("\\d{1,18}") ? updateRequests.get(Long.parseLong(updateRequestId)) : null;
        if (entries == null) {
            throw new BackendError(4005, "Update request " + updateRequestId + " not found");
        }
        return entries;
    }

    /** One rule of the data file, with the custom rule stored on it. */
    private static final class Rule {
        private String envId;
        private String ruleSetName;
        private String version;
        private String ruleName;
        private String rule;
        private String customRule;
    }

    private static final class BackendError extends Exception {
        private static final long serialVersionUID = 1L;
        private final int code;

        BackendError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
