package com.wellato.adapter.admin.engine.rules;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.wellato.adapter.admin.engine.AdminConfiguration;
import com.wellato.adapter.admin.engine.AdminConfigurationProvider;
import com.wellato.adapter.admin.engine.AdminEngineErrorCode;
import com.wellato.adapter.admin.engine.AdminEngineException;
import com.wellato.adapter.admin.engine.AdminUtils;
import com.wellato.adapter.model.Context;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains method which talks to backend service for update and get the rule.
 */

public class RulesHandler {

    /**
     * Every request method appends a template to the configured backend URL with no separator
     * added, then sends it through AdminUtils with authorization. None reads the response; callers
     * pass it to checkAndGetRulesBackendResponse.
     */
    public static final Logger LOGGER = LogManager.getLogger(RulesHandler.class);

    /**
     * This method deletes the custom rule.
     *
     * @throws AdminEngineException
     * @Param ruleRequest
     * @Param AdminConfigurationProvider
     * @Param task
     * @Returns HttpResponse object
     */
    public HttpResponse deleteRuntimeRule(RuleRequest ruleRequest, AdminConfigurationProvider configurationProvider, String task) throws AdminEngineException {
        HttpClient httpClient = configurationProvider.getHttpClient();
        AdminConfiguration configuration = configurationProvider.getAdminConfiguration();
        // Delete and update use the same path; only the HTTP method tells the backend which one is
        // meant.
        String updateRuleAssetUrl = RulesUtils.constructRulesBackendAPIUrl(configuration.getBackendUrl().concat(RulesConstants.GET_UPDATE_DELETE_RULE_ASSET_EXTENTION), ruleRequest);
        LOGGER.debug("Delete custom rule URL : {}", updateRuleAssetUrl);
        HttpDelete httpRequest = new HttpDelete(updateRuleAssetUrl);
        return AdminUtils.addAuthorizationAndSendBackendRequest(httpRequest, httpClient, configuration, task);
    }

    /**
     * This method gets a base rule in a single call.
     *
     * @throws AdminEngineException
     * @Param ruleRequest
     * @Param AdminConfigurationProvider
     * @Param task
     * @Returns HttpResponse object
     */
    public HttpResponse getBaseRule(RuleRequest ruleRequest, AdminConfigurationProvider configurationProvider, String task) throws AdminEngineException {
        HttpClient httpClient = configurationProvider.getHttpClient();
        AdminConfiguration configuration = configurationProvider.getAdminConfiguration();
        String getRuleAssetUrl = RulesUtils.constructRulesBackendAPIUrl(configuration.getBackendUrl().concat(RulesConstants.GET_UPDATE_DELETE_RULE_ASSET_EXTENTION), ruleRequest);
        LOGGER.debug("Get Base Rule URL : {}", getRuleAssetUrl);
        HttpGet httpRequest = new HttpGet(getRuleAssetUrl);
        return AdminUtils.addAuthorizationAndSendBackendRequest(httpRequest, httpClient, configuration, task);
    }

    /**
     * This method returns the custom rule.
     *
     * @throws AdminEngineException
     * @Param ruleRequest
     * @Param AdminConfigurationProvider
     * @Param task
     * @Returns HttpResponse object
     */
    public HttpResponse getCustomRule(RuleRequest ruleRequest, AdminConfigurationProvider configurationProvider, String task) throws AdminEngineException {
        HttpClient httpClient = configurationProvider.getHttpClient();
        AdminConfiguration configuration = configurationProvider.getAdminConfiguration();
        // Same path as the base rule, plus the runtime suffix.
        String getRuntimeUpdatedRuleAssetUrl = RulesUtils.constructRulesBackendAPIUrl(configuration.getBackendUrl().concat(RulesConstants.GET_UPDATED_RUNTIME_RULE_ASSET_EXTENTION), ruleRequest);
        LOGGER.debug("Get custom rule URL : {}", getRuntimeUpdatedRuleAssetUrl);
        HttpGet httpRequest = new HttpGet(getRuntimeUpdatedRuleAssetUrl);
        return AdminUtils.addAuthorizationAndSendBackendRequest(httpRequest, httpClient, configuration, task);
    }

    /**
     * This method gets the status of rule update
     *
     * @throws AdminEngineException
     * @Param ruleRequest
     * @Param AdminConfigurationProvider
     * @Param task
     * @Returns HttpResponse object
     */
    public HttpResponse getStatusOfRuleUpdate(RuleRequest ruleRequest, AdminConfigurationProvider configurationProvider, String task) throws AdminEngineException {
        HttpClient httpClient = configurationProvider.getHttpClient();
        AdminConfiguration configuration = configurationProvider.getAdminConfiguration();
        // This template has only envId and updateRequestId; if the request id is null, the literal
        // placeholder is sent.
        String getRuleUpdateStatusUrl = RulesUtils.constructRulesBackendAPIUrl(configuration.getBackendUrl().concat(RulesConstants.GET_STATUS_OF_RULE_UPDATE_EXTENTION), ruleRequest);
        LOGGER.debug("Get Rule Update Status URL : {}", getRuleUpdateStatusUrl);
        HttpGet httpRequest = new HttpGet(getRuleUpdateStatusUrl);
        return AdminUtils.addAuthorizationAndSendBackendRequest(httpRequest, httpClient, configuration, task);
    }

    /**
     * This method customize the rule and update
     *
     * @throws AdminEngineException
     * @Param ruleRequest
     * @Param AdminConfigurationProvider
     * @Param task
     * @Returns HttpResponse object
     */
    public HttpResponse updateCustomRule(RuleRequest ruleRequest, AdminConfigurationProvider configurationProvider, String task) throws AdminEngineException {
        HttpClient httpClient = configurationProvider.getHttpClient();
        AdminConfiguration configuration = configurationProvider.getAdminConfiguration();
        String updateRuleAssetUrl = RulesUtils.constructRulesBackendAPIUrl(configuration.getBackendUrl().concat(RulesConstants.GET_UPDATE_DELETE_RULE_ASSET_EXTENTION), ruleRequest);
        LOGGER.debug("Update Custom Rule URL : {}", updateRuleAssetUrl);
        HttpPost httpRequest = new HttpPost(updateRuleAssetUrl);
        // The rule text is the whole body, sent as UTF-8 plain text. StringEntity rejects a null
        // rule with IllegalArgumentException before any request is made.
        httpRequest.setEntity(new StringEntity(ruleRequest.getRule(), ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8)));
        return AdminUtils.addAuthorizationAndSendBackendRequest(httpRequest, httpClient, configuration, task);
    }

    /**
     * This method returns all the rule sets
     *
     * @throws AdminEngineException
     * @Param ruleRequest
     * @Param AdminConfigurationProvider
     * @Param task
     * @Returns HttpResponse object
     */
    public HttpResponse getRuleSets(RuleRequest ruleRequest, AdminConfigurationProvider configurationProvider, String task) throws AdminEngineException {
        HttpClient httpClient = configurationProvider.getHttpClient();
        AdminConfiguration configuration = configurationProvider.getAdminConfiguration();
        // Only envId is in this template, so the other request fields may be null.
        String getRuleSetsUrl = RulesUtils.constructRulesBackendAPIUrl(configuration.getBackendUrl().concat(RulesConstants.GET_RULE_SETS_EXTENTION), ruleRequest);
        LOGGER.debug("Get Rule Sets URL : {}", getRuleSetsUrl);
        HttpGet httpRequest = new HttpGet(getRuleSetsUrl);
        return AdminUtils.addAuthorizationAndSendBackendRequest(httpRequest, httpClient, configuration, task);
    }

    /**
     * This method returns the rules names for the specified rules set.
     *
     * @throws AdminEngineException
     * @Param RuleRequest
     * @Param AdminConfigurationProvider
     * @Param task
     * @Returns HttpResponse object
     */
    public HttpResponse getRuleNames(RuleRequest ruleRequest, AdminConfigurationProvider configurationProvider, String task) throws AdminEngineException {
        HttpClient httpClient = configurationProvider.getHttpClient();
        AdminConfiguration configuration = configurationProvider.getAdminConfiguration();
        // Needs envId, ruleSetName and version; ruleName is not part of this path.
        String getRuleNamesUrl = RulesUtils.constructRulesBackendAPIUrl(configuration.getBackendUrl().concat(RulesConstants.GET_RULE_NAMES_EXTENTION), ruleRequest);
        LOGGER.debug("Get All Rule Names URL : {}", getRuleNamesUrl);
        HttpGet httpRequest = new HttpGet(getRuleNamesUrl);
        return AdminUtils.addAuthorizationAndSendBackendRequest(httpRequest, httpClient, configuration, task);
    }

    /**
     * This method parses the response from backend service. This method throws an exception for bad http response
     *
     * @throws AdminEngineException
     * @Param task
     * @Param response
     * @Param Context
     * @Returns JsonObject
     */
    public JsonObject checkAndGetRulesBackendResponse(String task, HttpResponse response, Context context) throws AdminEngineException {
        // Returns the parsed body for 200 or 202. For 400 and 500 the body must be a JSON error
        // with errorCode and message, which become the thrown exception. Any other status, and any
        // read or parse failure, also ends in AdminEngineException.
        int statusCode = response.getStatusLine().getStatusCode();
        LOGGER.debug("Backend status code: {}", statusCode);
        // This is stored before the body is read, so the caller sees the status even when this
        // method throws.
        context.put("httpStatusCode", statusCode);
        String backendApiResponse = null;
        try {
            // The body is read once, up front, so every branch and catch below can log it; the
            // entity stream cannot be read twice. It stays null in the catches if reading itself
            // failed.
            backendApiResponse = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);
            LOGGER.debug("Backend API Response : {}", backendApiResponse);
            if (RulesUtils.isValidRulesHttpResponse(response)) {
                return AdminUtils.parseJsonObjectBackendResponse(task, backendApiResponse);

            } else if (statusCode == HttpStatus.SC_BAD_REQUEST || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                JsonObject errorJsonResponse = AdminUtils.parseJsonObjectBackendResponse(task, backendApiResponse);
                // A missing errorCode or message key, or a non-numeric code, fails here and is
                // reported through the generic catch as a backend error.
                throw new AdminEngineException(errorJsonResponse.get(RulesConstants.RULE_RESPONSE_JSON_KEY_ERROR_CODE).getAsInt(), errorJsonResponse.get(RulesConstants.RULE_RESPONSE_JSON_KEY_MESSAGE).getAsString(), null, statusCode);
            } else {
                LOGGER.error("Invalid backend response with status code {} and with response text {}", statusCode, backendApiResponse);
                throw new AdminEngineException(AdminEngineErrorCode.ADMIN_INVALID_HTTP_STATUS_CODE, null, statusCode, task, statusCode);
            }
        } catch (AdminEngineException e) {
            // This is rethrown unchanged so the generic catch below does not wrap the errors
            // raised above.
            throw e;
        } catch (JsonSyntaxException | IllegalStateException e) {
            // IllegalStateException is treated as a parse error too, because Gson raises it when
            // an element has the wrong type.
            LOGGER.error("Error while parsing the backend response as json object. Backend Response: {}", backendApiResponse, e);
            throw new AdminEngineException(AdminEngineErrorCode.ADMIN_RESPONSE_PARSE_ERROR, e, statusCode, task, e.getMessage());
        } catch (Exception e) {
            LOGGER.error("Error occurred while processing backend response : {}", backendApiResponse, e);
            // This covers stream read failures and other unexpected errors; only the message is
            // kept, not the cause.
            throw new AdminEngineException(AdminEngineErrorCode.ADMIN_BACKEND_ERROR, null, statusCode, task, e.getMessage());
        }
    }

}
