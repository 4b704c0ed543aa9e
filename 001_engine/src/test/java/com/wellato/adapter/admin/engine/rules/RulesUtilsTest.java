/*
 * Tests RulesUtils without any server: merging per-node status JSON into one record, rejecting
 * blank mandatory fields, and building a RuleRequest with its fallbacks. entry() builds a status
 * object with every key a record carries, including the key "notificationId", and varies only the
 * status and the message. mergedStatus() feeds such entries through parseRuleUpdateStatus and
 * reads the status of the first merged record.
 */
package com.wellato.adapter.admin.engine.rules;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellato.adapter.admin.engine.AdminConfiguration;
import com.wellato.adapter.admin.engine.AdminConfigurationProvider;
import com.wellato.adapter.admin.engine.AdminEngineErrorCode;
import com.wellato.adapter.admin.engine.AdminEngineException;

import org.apache.http.client.HttpClient;
import org.junit.jupiter.api.Test;

class RulesUtilsTest {

    private static JsonObject entry(String status, String errorMessage) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", 1);
        entry.addProperty("nodeId", 1);
        entry.addProperty("notificationId", 7);
        entry.addProperty("action", "update");
        entry.addProperty("status", status);
        // Gson stores a null string here as JSON null, so null-message entries carry an explicit
        // null.
        entry.addProperty("errorMessage", errorMessage);
        entry.addProperty("createdUserID", "admin");
        entry.addProperty("createdTimestamp", 1L);
        entry.addProperty("lastUpdatedUserID", "admin");
        entry.addProperty("lastUpdatedTimestamp", 1L);
        return entry;
    }

    private static String mergedStatus(JsonObject... entries) {
        JsonArray array = new JsonArray();
        for (JsonObject entry : entries) {
            array.add(entry);
        }
        return RulesUtils.parseRuleUpdateStatus(array).getRuleStatus().get(0).getStatus();
    }

    @Test
    void aBlankStatusMakesTheMergePending() {
        // One completed entry and one entry with a blank status merge to pending.
        assertEquals("pending", mergedStatus(entry("completed", null), entry("", null)));
    }

    @Test
    void aFailedEntryWinsOverALaterBlankOneAndNeedsNoMessage() {
        // A failed entry keeps the merge failed even when a later entry has a null status, and a
        // lone failed entry with a null message is still failed.
        assertEquals("failed", mergedStatus(entry("failed", "a"), entry(null, null)));
        assertEquals("failed", mergedStatus(entry("failed", null)));
    }

    @Test
    void aBlankMandatoryFieldGivesTheCodeOfTheCheck() {
        AdminEngineException e = assertThrows(AdminEngineException.class,
                () -> RulesUtils.validateEmptyRuleParams(AdminEngineErrorCode.ADMIN_RULESET_VERSION_EMPTY_ERROR, "loans", " "));
        assertEquals(105, e.getErrorCode());
        assertEquals(-1, e.getHttpStatusCode());
        assertDoesNotThrow(() -> RulesUtils.validateEmptyRuleParams(AdminEngineErrorCode.ADMIN_UPDATEREQUESTID_EMPTY_ERROR, "12"));
    }

    @Test
    void createRuleRequestFallsBackToTheConfiguredEnvironmentAndLeavesABlankUpdateIdNull() {
        AdminConfiguration configuration = new AdminConfiguration("http://localhost", "token", "dev");
        AdminConfigurationProvider provider = new AdminConfigurationProvider() {
            @Override
            public HttpClient getHttpClient() {
                // No request is sent in this test, so the provider hands out no client.
                return null;
            }

            @Override
            public AdminConfiguration getAdminConfiguration() {
                return configuration;
            }
        };
        // A whitespace environment id falls back to the configured "dev", and a whitespace update
        // id becomes null instead of failing to parse.
        RuleRequest fallback = RulesUtils.createRuleRequest(provider, " ", "loans", "1.0", "pricing", null, " ");
        assertEquals("dev", fallback.getEnvId());
        assertNull(fallback.getUpdateRequestId());
        RuleRequest given = RulesUtils.createRuleRequest(provider, "uat", "loans", "1.0", "pricing", null, "42");
        assertEquals("uat", given.getEnvId());
        // A given update id string is parsed into a Long, so "42" becomes 42L.
        assertEquals(42L, given.getUpdateRequestId());
    }
}
