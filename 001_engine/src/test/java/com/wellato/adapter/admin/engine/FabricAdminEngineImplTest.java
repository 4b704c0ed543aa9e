package com.wellato.adapter.admin.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wellato.adapter.admin.engine.rules.NotificationProcessStatus;
import com.wellato.adapter.admin.engine.rules.RuleRequest;
import com.wellato.adapter.admin.engine.rules.RuleSet;
import com.wellato.adapter.admin.engine.rules.RulesUtils;
import com.wellato.adapter.model.Context;
import com.wellato.stubs.RulesBackendStandIn;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FabricAdminEngineImplTest {

    /**
     * The backend and the default context share this token; the wrong-token test passes another
     * value to get a 401.
     */
    private static final String TOKEN = "test-token";

    private static RulesBackendStandIn backend;

    /**
     * Not static: under JUnit 5's default per-method lifecycle each test gets its own engine
     * instance.
     */
    private final FabricAdminEngine engine = new FabricAdminEngineImpl();

    @BeforeAll
    static void startBackend() throws IOException {
        // Port 0 lets the system pick a free port, which context() reads back through getPort.
        backend = RulesBackendStandIn.start(0, TOKEN);
    }

    @AfterAll
    static void stopBackend() {
        backend.stop();
    }

    /**
     * The anonymous provider hands out the same client and the same configuration, with
     * environment "dev", on every call; request() reads the provider back from the context through
     * AdminUtils.
     */
    private static Context context(String backendUrl, String token) {
        HttpClient httpClient = HttpClients.createDefault();
        AdminConfiguration configuration = new AdminConfiguration(backendUrl, token, "dev");
        Context context = new Context();
        context.put(FabricAdminAdapterConstants.ADMIN_CONFIGURATION_PROVIDER, new AdminConfigurationProvider() {
            @Override
            public HttpClient getHttpClient() {
                return httpClient;
            }

            @Override
            public AdminConfiguration getAdminConfiguration() {
                return configuration;
            }
        });
        return context;
    }

    private static Context context() {
        return context("http://localhost:" + backend.getPort(), TOKEN);
    }

    /**
     * Passes null for the environment id, and each test fills only the rule arguments its call
     * needs, leaving the others null.
     */
    private static RuleRequest request(Context context, String ruleSetName, String version, String ruleName, String rule,
            String updateRequestId) {
        return RulesUtils.createRuleRequest(AdminUtils.getAdminConfigurationProvider(context), null, ruleSetName, version,
                ruleName, rule, updateRequestId);
    }

    /**
     * Asserting exactly one entry checks that the per-node statuses of one update come back merged
     * into a single record.
     */
    private NotificationProcessStatus status(Context context, String updateRequestId) throws AdminEngineException {
        List<NotificationProcessStatus> statuses = engine
                .getCustomRuleUpdateStatus(request(context, null, null, null, null, updateRequestId), context).getRuleStatus();
        assertEquals(1, statuses.size());
        return statuses.get(0);
    }

    @Test
    void getRuleSetsGivesNameAndVersionOfEachSet() throws AdminEngineException {
        Context context = context();
        List<RuleSet> ruleSets = engine.getRuleSets(request(context, null, null, null, null, null), context).getRuleSets();
        // List equality is order-sensitive, so this also fixes the order in which the sets must
        // come back.
        assertEquals(Arrays.asList("loans 1.0", "loans 2.0", "cards 1.0"), ruleSets.stream()
                .map(set -> set.getRuleSetName() + " " + set.getRuleSetVersion()).collect(Collectors.toList()));
        // The engine leaves the HTTP status of its last call in the context under
        // "httpStatusCode".
        assertEquals(200, context.get("httpStatusCode"));
    }

    @Test
    void getRuleNamesGivesTheNamesOfOneVersion() throws AdminEngineException {
        Context context = context();
        assertEquals(Arrays.asList("eligibility", "pricing"),
                engine.getRuleNames(request(context, "loans", "1.0", null, null, null), context).getRuleNames());
    }

    @Test
    void getBaseRuleGivesTheRuleText() throws AdminEngineException {
        Context context = context();
        assertEquals("rule \"limits\" when Card(type == \"gold\") then setLimit(5000); end",
                engine.getBaseRule(request(context, "cards", "1.0", "limits", null, null), context).getRule());
    }

    @Test
    void updateCustomRuleGivesAnUpdateRequestIdAndGetCustomRuleReadsItBack() throws AdminEngineException {
        Context context = context();
        RuleRequest request = request(context, "loans", "1.0", "pricing", "rule \"pricing\" then setRate(3.9); end", null);
        // The id must be all digits, since later tests parse it with Long.valueOf to compare
        // against the status record.
        assertTrue(engine.updateCustomRule(request, context).getUpdateRequestId().matches("\\d+"));
        assertEquals("rule \"pricing\" then setRate(3.9); end", engine.getCustomRule(request, context).getRule());
        // Greek letters and the euro sign check that non-ASCII rule text survives the write and
        // read round trip unchanged.
        RuleRequest greek = request(context, "loans", "1.0", "pricing", "rule \"τιμή\" then setRate(3.9 €); end", null);
        engine.updateCustomRule(greek, context);
        assertEquals("rule \"τιμή\" then setRate(3.9 €); end", engine.getCustomRule(greek, context).getRule());
    }

    @Test
    void getCustomRuleUpdateStatusMergesTheNodesOfAnUpdate() throws AdminEngineException {
        Context context = context();
        String updateId = engine.updateCustomRule(request(context, "loans", "2.0", "eligibility", "custom", null), context)
                .getUpdateRequestId();
        NotificationProcessStatus status = status(context, updateId);
        assertEquals("completed", status.getStatus());
        assertEquals("update", status.getAction());
        assertEquals(Long.valueOf(updateId), status.getUpdateRequestId());
        assertEquals("", status.getErrorMessage());
    }

    @Test
    void deleteCustomRuleRemovesItAndItsStatusIsADelete() throws AdminEngineException {
        Context context = context();
        RuleRequest request = request(context, "cards", "1.0", "limits", "custom limits", null);
        engine.updateCustomRule(request, context);
        String deleteId = engine.deleteCustomRule(request, context).getUpdateRequestId();
        NotificationProcessStatus status = status(context, deleteId);
        assertEquals("delete", status.getAction());
        assertEquals("completed", status.getStatus());
        // Once deleted, reading the custom rule fails with the backend code 4004 rather than
        // returning empty text.
        AdminEngineException e = assertThrows(AdminEngineException.class, () -> engine.getCustomRule(request, context));
        assertEquals(4004, e.getErrorCode());
    }

    @Test
    void aBlankCustomRuleFailsOnEveryNodeAndTheirMessagesAreJoined() throws AdminEngineException {
        Context context = context();
        String updateId = engine.updateCustomRule(request(context, "loans", "1.0", "eligibility", "", null), context)
                .getUpdateRequestId();
        NotificationProcessStatus status = status(context, updateId);
        assertEquals("failed", status.getStatus());
        // Each node's message ends with a period and a space, and the merge joins them in node
        // order, so the whole string ends in a space.
        assertEquals("Custom rule text is blank on node 1. Custom rule text is blank on node 2. ", status.getErrorMessage());
    }

    @Test
    void aBackendErrorCarriesTheBackendCodeAndMessage() {
        Context context = context();
        AdminEngineException e = assertThrows(AdminEngineException.class,
                () -> engine.getRuleNames(request(context, "loans", "9.9", null, null, null), context));
        // The backend's own error code and message pass through unchanged, and the 400 status is
        // recorded both in the exception and in the context.
        assertEquals(4002, e.getErrorCode());
        assertEquals(400, e.getHttpStatusCode());
        assertEquals("Rule set loans version 9.9 not found", e.getMessage());
        assertEquals(400, context.get("httpStatusCode"));
    }

    @Test
    void aWrongTokenGivesCode100WithTheStatus() {
        Context context = context("http://localhost:" + backend.getPort(), "wrong");
        AdminEngineException e = assertThrows(AdminEngineException.class,
                () -> engine.getRuleSets(request(context, null, null, null, null, null), context));
        assertEquals(100, e.getErrorCode());
        assertEquals(401, e.getHttpStatusCode());
    }

    @Test
    void anUnreadableReplyGivesCode102() throws IOException {
        // Binds port 0 on localhost for a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "not json".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Context context = context("http://localhost:" + server.getAddress().getPort(), TOKEN);
            AdminEngineException e = assertThrows(AdminEngineException.class,
                    () -> engine.getBaseRule(request(context, "loans", "1.0", "pricing", null, null), context));
            // Code 102 with status 200 marks a reply that arrived successfully but could not be
            // read as JSON.
            assertEquals(102, e.getErrorCode());
            assertEquals(200, e.getHttpStatusCode());
        } finally {
            // Stopping with a delay of 0 in finally releases the port even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    void anUnreachableBackendGivesCode101() throws IOException {
        int closedPort;
        // Binding and then closing a socket yields a port where nothing listens, so the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Context context = context("http://localhost:" + closedPort, TOKEN);
        AdminEngineException e = assertThrows(AdminEngineException.class,
                () -> engine.getRuleSets(request(context, null, null, null, null, null), context));
        assertEquals(101, e.getErrorCode());
        // -1 stands for a call where no HTTP response arrived at all.
        assertEquals(-1, e.getHttpStatusCode());
    }
}
