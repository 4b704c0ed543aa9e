/*
 * Walks one rule through the admin engine from the command line, printing each result: it lists
 * rule sets, rule names and the base rule, then updates a custom rule, reads it back and deletes
 * it. main builds one HttpClient and AdminConfiguration and exposes both through an anonymous
 * provider. That provider goes into the Context the engine receives and also into
 * RulesUtils.createRuleRequest. Each validateEmptyRuleParams call sits just before the first step
 * needing the values it names. printStatus builds a second request carrying an update request id
 * and prints that request's statuses.
 */
package com.wellato.examples;

import com.wellato.adapter.admin.engine.AdminConfiguration;
import com.wellato.adapter.admin.engine.AdminConfigurationProvider;
import com.wellato.adapter.admin.engine.AdminEngineErrorCode;
import com.wellato.adapter.admin.engine.AdminEngineException;
import com.wellato.adapter.admin.engine.FabricAdminAdapterConstants;
import com.wellato.adapter.admin.engine.FabricAdminEngine;
import com.wellato.adapter.admin.engine.FabricAdminEngineImpl;
import com.wellato.adapter.admin.engine.rules.NotificationProcessStatus;
import com.wellato.adapter.admin.engine.rules.RuleRequest;
import com.wellato.adapter.admin.engine.rules.RuleSet;
import com.wellato.adapter.admin.engine.rules.RulesUtils;
import com.wellato.adapter.model.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The admin engine's caller: builds the Context and the rule request, then reads, customises and
 * deletes one rule through FabricAdminEngineImpl, printing each result.
 *
 * Arguments: backendUrl token configuredEnvId requestEnvId ruleSetName version ruleName customRule
 * (pass "" for a blank value).
 */
public final class AdminExample {

    private AdminExample() {
    }

    public static void main(String[] args) {
        // The provider returns this same client for every engine call in the run.
        HttpClient httpClient = HttpClients.createDefault();
        // The first three arguments are backendUrl, token and configuredEnvId; requestEnvId
        // (args[3]) is passed separately to createRuleRequest.
        AdminConfiguration configuration = new AdminConfiguration(args[0], args[1], args[2]);
        AdminConfigurationProvider provider = new AdminConfigurationProvider() {
            @Override
            public HttpClient getHttpClient() {
                return httpClient;
            }

            @Override
            public AdminConfiguration getAdminConfiguration() {
                return configuration;
            }
        };
        Context context = new Context();
        // The engine is handed the provider only through this Context entry, so every engine call
        // below must get this same context.
        context.put(FabricAdminAdapterConstants.ADMIN_CONFIGURATION_PROVIDER, provider);
        FabricAdminEngine engine = new FabricAdminEngineImpl();
        String ruleSetName = args[4];
        String version = args[5];
        String ruleName = args[6];
        // All eight arguments are read before the try, so fewer than eight ends main with
        // ArrayIndexOutOfBoundsException before any engine call.
        String customRule = args[7];
        try {
            // The trailing null is the update request id; printStatus builds its own request to
            // supply one.
            RuleRequest request = RulesUtils.createRuleRequest(provider, args[3], ruleSetName, version, ruleName, customRule, null);
            System.out.println("Environment: " + request.getEnvId());
            for (RuleSet ruleSet : engine.getRuleSets(request, context).getRuleSets()) {
                System.out.println("Rule set: " + ruleSet.getRuleSetName() + " " + ruleSet.getRuleSetVersion());
            }
            // The checks grow step by step: ruleSetName and version here, then ruleName as well,
            // and customRule only before the update.
            RulesUtils.validateEmptyRuleParams(AdminEngineErrorCode.ADMIN_RULESET_VERSION_EMPTY_ERROR, ruleSetName, version);
            System.out.println("Rule names: " + engine.getRuleNames(request, context).getRuleNames());
            RulesUtils.validateEmptyRuleParams(AdminEngineErrorCode.ADMIN_RULESET_VERSION_RULENAME_EMPTY_ERROR, ruleSetName, version, ruleName);
            System.out.println("Base rule: " + engine.getBaseRule(request, context).getRule());
            RulesUtils.validateEmptyRuleParams(AdminEngineErrorCode.ADMIN_RULESET_VERSION_RULENAME_RULE_EMPTY_ERROR, ruleSetName, version, ruleName, customRule);
            String updateId = engine.updateCustomRule(request, context).getUpdateRequestId();
            System.out.println("Update request: " + updateId);
            // The status is read right after each update or delete request is issued, using the id
            // that request returned.
            printStatus(engine, provider, request, updateId, context);
            System.out.println("Custom rule: " + engine.getCustomRule(request, context).getRule());
            // The same request, still carrying customRule, is reused for the delete.
            String deleteId = engine.deleteCustomRule(request, context).getUpdateRequestId();
            System.out.println("Delete request: " + deleteId);
            printStatus(engine, provider, request, deleteId, context);
        } catch (AdminEngineException e) {
            // One catch covers all steps, so the first AdminEngineException skips every later
            // step, including the delete after a successful update.
            System.out.println("Admin engine error " + e.getErrorCode() + " (HTTP status " + e.getHttpStatusCode() + "): " + e.getMessage());
        }
    }

    /**
     * Copies the target fields of request into a new request whose custom rule is null and whose
     * update request id is set, then prints one line per status.
     */
    private static void printStatus(FabricAdminEngine engine, AdminConfigurationProvider provider, RuleRequest request,
            String updateRequestId, Context context) throws AdminEngineException {
        // The id comes straight from the engine reply, so it is checked before being sent back.
        RulesUtils.validateEmptyRuleParams(AdminEngineErrorCode.ADMIN_UPDATEREQUESTID_EMPTY_ERROR, updateRequestId);
        RuleRequest statusRequest = RulesUtils.createRuleRequest(provider, request.getEnvId(), request.getRuleSetName(),
                request.getVersion(), request.getRuleName(), null, updateRequestId);
        for (NotificationProcessStatus status : engine.getCustomRuleUpdateStatus(statusRequest, context).getRuleStatus()) {
            // The error text is appended in parentheses only when it is neither null nor empty,
            // e.g. "Status of X request 7: Y" otherwise.
            System.out.println("Status of " + status.getAction() + " request " + status.getUpdateRequestId() + ": " + status.getStatus()
                    + (status.getErrorMessage() == null || status.getErrorMessage().isEmpty() ? "" : " (" + status.getErrorMessage() + ")"));
        }
    }
}
