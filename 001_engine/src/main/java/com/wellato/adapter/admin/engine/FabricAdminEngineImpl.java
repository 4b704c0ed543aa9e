/*
 * Implements each FabricAdminEngine operation as one backend round trip and keeps no state beyond
 * a single RulesHandler. There are two result shapes. The base-rule, custom-rule, update and
 * delete calls read result as a string and wrap it in RuleGet or CustomRuleUpdate. The status,
 * rule-set and rule-name queries need result to be a JSON array and pass it to RulesUtils for
 * conversion. The only error handling added here maps a non-array result to
 * ADMIN_RESPONSE_PARSE_ERROR.
 */
package com.wellato.adapter.admin.engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.wellato.adapter.admin.engine.rules.RuleRequest;
import com.wellato.adapter.admin.engine.rules.RulesConstants;
import com.wellato.adapter.admin.engine.rules.RulesHandler;
import com.wellato.adapter.admin.engine.rules.RulesUtils;
import com.wellato.adapter.admin.engine.rules.response.CustomRuleUpdate;
import com.wellato.adapter.admin.engine.rules.response.CustomRuleUpdateStatus;
import com.wellato.adapter.admin.engine.rules.response.RuleGet;
import com.wellato.adapter.admin.engine.rules.response.RuleNames;
import com.wellato.adapter.admin.engine.rules.response.RuleSets;
import com.wellato.adapter.model.Context;

import org.apache.http.HttpResponse;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every operation follows the same steps: get the provider from the Context, send the request
 * through RulesHandler, let checkAndGetRulesBackendResponse validate the reply, then read its
 * "result" member. The task text from RulesConstants names the operation in error messages.
 */
public class FabricAdminEngineImpl implements FabricAdminEngine {

    private static final Logger LOGGER = LogManager.getLogger(FabricAdminEngineImpl.class);
    
    /**
     * A single handler is reused by every call. The engine has no other fields, so calls share
     * only this handler.
     */
    private final RulesHandler rulesHandler = new RulesHandler();

    @Override
    public RuleGet getBaseRule(RuleRequest ruleRequest, Context context) throws AdminEngineException {
        LOGGER.debug("Getting base rule");
        // The provider is looked up on each call, so each Context can point at its own client and
        // backend configuration.
        AdminConfigurationProvider configurationProvider = AdminUtils.getAdminConfigurationProvider(context);
        HttpResponse httpResponse = rulesHandler.getBaseRule(ruleRequest, configurationProvider,
                RulesConstants.TASK_GET_BASE_RULE);
        // The same task constant goes to the request and to the check, so error messages name one
        // operation. Only the JSON returned after this check is read.
        JsonObject backendValidResponseJson = rulesHandler.checkAndGetRulesBackendResponse(RulesConstants.TASK_GET_BASE_RULE, httpResponse, context);
        // result is read as plain text and passed unchanged into RuleGet.
        String responseText = backendValidResponseJson.get(RulesConstants.RULE_RESPONSE_JSON_KEY_RESULT).getAsString();
        LOGGER.debug("Get Base Rule result : {}", responseText);
        return new RuleGet(responseText);
    }

    @Override
    public CustomRuleUpdate updateCustomRule(RuleRequest ruleRequest, Context context) throws AdminEngineException {
        LOGGER.debug("updating custom rule");
        AdminConfigurationProvider configurationProvider = AdminUtils.getAdminConfigurationProvider(context);
        HttpResponse httpResponse = rulesHandler.updateCustomRule(ruleRequest, configurationProvider,
                RulesConstants.TASK_UPDATE_CUSTOM_RULE);
        JsonObject backendValidResponseJson = rulesHandler.checkAndGetRulesBackendResponse(RulesConstants.TASK_UPDATE_CUSTOM_RULE, httpResponse, context);
        // Same string extraction as getBaseRule; the backend's text is returned unchanged inside
        // CustomRuleUpdate.
        String result = backendValidResponseJson.get(RulesConstants.RULE_RESPONSE_JSON_KEY_RESULT).getAsString();
        LOGGER.debug("Update custom rule result : {}", result);
        return new CustomRuleUpdate(result);
    }

    @Override
    public CustomRuleUpdate deleteCustomRule(RuleRequest ruleRequest, Context context) throws AdminEngineException {
        LOGGER.debug("Deleting custom rule");
        AdminConfigurationProvider configurationProvider = AdminUtils.getAdminConfigurationProvider(context);
        // Delete goes through deleteRuntimeRule but reports through the same CustomRuleUpdate type
        // as update.
        HttpResponse httpResponse = rulesHandler.deleteRuntimeRule(ruleRequest, configurationProvider,
                RulesConstants.TASK_DELETE_CUSTOM_RULE);
        JsonObject backendValidResponseJson = rulesHandler.checkAndGetRulesBackendResponse(RulesConstants.TASK_DELETE_CUSTOM_RULE, httpResponse, context);
        String result = backendValidResponseJson.get(RulesConstants.RULE_RESPONSE_JSON_KEY_RESULT).getAsString();
        LOGGER.debug("Delete custom rule result : {}", result);
        return new CustomRuleUpdate(result);
    }

    @Override
    public CustomRuleUpdateStatus getCustomRuleUpdateStatus(RuleRequest ruleRequest, Context context)
            throws AdminEngineException {

        LOGGER.debug("Getting custom rule update/delete status");
        AdminConfigurationProvider configurationProvider = AdminUtils.getAdminConfigurationProvider(context);
        HttpResponse httpResponse = rulesHandler.getStatusOfRuleUpdate(ruleRequest, configurationProvider,
                RulesConstants.TASK_GET_STATUS_OF_RULE_UPDATE);
        JsonObject backendValidResponseJson = rulesHandler.checkAndGetRulesBackendResponse(RulesConstants.TASK_GET_STATUS_OF_RULE_UPDATE, httpResponse, context);
        // This is a placeholder. It is replaced on success, and the catch always throws, so the
        // empty array is never passed on.
        JsonArray resultInJsonArray = new JsonArray();
        try {
            // getAsJsonArray throws IllegalStateException when result is an object, null or a
            // primitive such as a string. That case becomes ADMIN_RESPONSE_PARSE_ERROR.
            resultInJsonArray = backendValidResponseJson.get(RulesConstants.RULE_RESPONSE_JSON_KEY_RESULT).getAsJsonArray();
        } catch (JsonSyntaxException | IllegalStateException e) {
            LOGGER.error("Error while parsing json array from result string. Response string: {}",
                    backendValidResponseJson.toString(), e);
            // Unlike transport failures, which use -1, this carries the real HTTP status of the
            // reply that passed the check. The task text and Gson's message fill {0} and {1}.
            throw new AdminEngineException(AdminEngineErrorCode.ADMIN_RESPONSE_PARSE_ERROR, e,
                    httpResponse.getStatusLine().getStatusCode(),
                    RulesConstants.TASK_GET_STATUS_OF_RULE_UPDATE, e.getMessage());
        }
        // RulesUtils turns the array elements into the status model; this method only ensures the
        // input is an array.
        return RulesUtils.parseRuleUpdateStatus(resultInJsonArray);
    }

    @Override
    public RuleGet getCustomRule(RuleRequest ruleRequest, Context context) throws AdminEngineException {
        LOGGER.debug("Getting custom rule");
        AdminConfigurationProvider configurationProvider = AdminUtils.getAdminConfigurationProvider(context);
        HttpResponse httpResponse = rulesHandler.getCustomRule(ruleRequest, configurationProvider,
                RulesConstants.TASK_GET_CUSTOM_RULE);
        JsonObject backendValidResponseJson = rulesHandler.checkAndGetRulesBackendResponse(RulesConstants.TASK_GET_CUSTOM_RULE, httpResponse, context);
        // Custom and base rule reads differ only in the handler call and the task name; both
        // return the result text in RuleGet.
        String result = backendValidResponseJson.get(RulesConstants.RULE_RESPONSE_JSON_KEY_RESULT).getAsString();
        LOGGER.debug("Get Custom Rule result : {}", result);
        return new RuleGet(result);
    }

    @Override
    public RuleSets getRuleSets(RuleRequest ruleRequest, Context context) throws AdminEngineException {
        LOGGER.debug("Getting all rule sets");
        AdminConfigurationProvider configurationProvider = AdminUtils.getAdminConfigurationProvider(context);
        HttpResponse httpResponse = rulesHandler.getRuleSets(ruleRequest, configurationProvider,
                RulesConstants.TASK_GET_RULE_SETS);
        JsonObject backendValidResponseJson = rulesHandler.checkAndGetRulesBackendResponse(RulesConstants.TASK_GET_RULE_SETS, httpResponse, context);
        // Same extraction and error mapping as getCustomRuleUpdateStatus, with TASK_GET_RULE_SETS
        // naming the operation in the exception message.
        JsonArray resultInJsonArray = new JsonArray();
        try {
            resultInJsonArray = backendValidResponseJson.get(RulesConstants.RULE_RESPONSE_JSON_KEY_RESULT).getAsJsonArray();
        } catch (JsonSyntaxException | IllegalStateException e) {
            LOGGER.error("Error while parsing json array from result string. Response string: {}",
                    backendValidResponseJson.toString(), e);
            throw new AdminEngineException(AdminEngineErrorCode.ADMIN_RESPONSE_PARSE_ERROR, e,
                    httpResponse.getStatusLine().getStatusCode(),
                    RulesConstants.TASK_GET_RULE_SETS, e.getMessage());
        }
        // Conversion into RuleSets is left to RulesUtils; nothing is filtered or checked here.
        return RulesUtils.parseRuleSets(resultInJsonArray);
    }

    @Override
    public RuleNames getRuleNames(RuleRequest ruleRequest, Context context) throws AdminEngineException {
        LOGGER.debug("getting all the rule names for a rule set");
        AdminConfigurationProvider configurationProvider = AdminUtils.getAdminConfigurationProvider(context);
        HttpResponse httpResponse = rulesHandler.getRuleNames(ruleRequest, configurationProvider,
                RulesConstants.TASK_GET_RULE_NAMES);
        JsonObject backendValidResponseJson = rulesHandler.checkAndGetRulesBackendResponse(RulesConstants.TASK_GET_RULE_NAMES, httpResponse, context);
        JsonArray resultInJsonArray = new JsonArray();
        try {
            // For example, result ["a","b"] passes on as a two-element array. Result "a" throws
            // IllegalStateException here and becomes ADMIN_RESPONSE_PARSE_ERROR tagged with
            // TASK_GET_RULE_NAMES.
            resultInJsonArray = backendValidResponseJson.get(RulesConstants.RULE_RESPONSE_JSON_KEY_RESULT).getAsJsonArray();
        } catch (JsonSyntaxException | IllegalStateException e) {
            LOGGER.error("Error while parsing json array from result string. Response string: {}",
                    backendValidResponseJson.toString(), e);
            throw new AdminEngineException(AdminEngineErrorCode.ADMIN_RESPONSE_PARSE_ERROR, e,
                    httpResponse.getStatusLine().getStatusCode(),
                    RulesConstants.TASK_GET_RULE_NAMES, e.getMessage());
        }
        // RulesUtils decides how each array element becomes a rule name; only a JSON array reaches
        // this call.
        return RulesUtils.parseRuleNames(resultInJsonArray);
    }

}
