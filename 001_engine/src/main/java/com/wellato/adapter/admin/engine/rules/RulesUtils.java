package com.wellato.adapter.admin.engine.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.adapter.admin.engine.AdminConfigurationProvider;
import com.wellato.adapter.admin.engine.AdminEngineErrorCode;
import com.wellato.adapter.admin.engine.AdminEngineException;
import com.wellato.adapter.admin.engine.AdminUtils;
import com.wellato.adapter.admin.engine.rules.response.CustomRuleUpdateStatus;
import com.wellato.adapter.admin.engine.rules.response.RuleNames;
import com.wellato.adapter.admin.engine.rules.response.RuleSets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains utility method.
 */

public final class RulesUtils {
    private static final Logger LOGGER = LogManager.getLogger(RulesUtils.class);

    private RulesUtils() {
    }

    /**
     * It substitutes the rule request variable to construct the url constructRulesBackendAPIUrl
     *
     * @Param parameterizedUrl
     * @Param RuleRequest
     * @Returns String
     */
    public static String constructRulesBackendAPIUrl(String parameterizedUrl, RuleRequest ruleRequest) {

        // Each value is inserted as given. StringUtils.replace leaves the text unchanged when the
        // value is null, so a null field keeps its placeholder, e.g. a null version yields
        // .../rules/main/{version}/r1.
        parameterizedUrl = StringUtils.replace(parameterizedUrl, "{envId}", ruleRequest.getEnvId());
        parameterizedUrl = StringUtils.replace(parameterizedUrl, "{ruleSetName}", ruleRequest.getRuleSetName());
        parameterizedUrl = StringUtils.replace(parameterizedUrl, "{version}", ruleRequest.getVersion());
        parameterizedUrl = StringUtils.replace(parameterizedUrl, "{ruleName}", ruleRequest.getRuleName());
        // updateRequestId is the only non-string field, so it is converted only when present;
        // templates without this placeholder skip it.
        if (parameterizedUrl.contains("{updateRequestId}") && (ruleRequest.getUpdateRequestId() != null)) {
            parameterizedUrl = StringUtils.replace(parameterizedUrl, "{updateRequestId}", Long.toString(ruleRequest.getUpdateRequestId()));
        }
        return parameterizedUrl;
    }

    /**
     * This method will be called to create rule request. It returns the rule request.
     *
     * @Param AdminConfigurationProvider
     * @Param envId
     * @Param ruleSetName
     * @param version
     * @param ruleName
     * @param customRule
     * @param updateRequestId
     * @return RuleRequest
     */
    public static RuleRequest createRuleRequest(AdminConfigurationProvider adminConfigurationProvider, String envId, String ruleSetName, String version, String ruleName, String customRule, String updateRequestId) {
        String environmentId = AdminUtils.getEnvironmentId(envId, adminConfigurationProvider.getAdminConfiguration());
        // Blank or null gives null; any other text must be a decimal long, or Long.parseLong
        // throws NumberFormatException.
        Long updateReqId = StringUtils.isBlank(updateRequestId) ? null : Long.parseLong(updateRequestId);
        LOGGER.debug("Creating rule request with env id: {} for rule set: {} and rule: {} with version: {} and update id: {}", environmentId, ruleSetName, ruleName,
                version, updateReqId);
        return new RuleRequest(updateReqId, environmentId, ruleSetName, version, ruleName, customRule);
    }

    /**
     * Validates if http response is a valid admin backend one.
     *
     * @param response
     * @return true if the status code is 200 or 202
     */
    public static boolean isValidRulesHttpResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        // Other 2xx codes such as 201 or 204 are not accepted.
        return statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_ACCEPTED;
    }

    /**
     * This method validates the empty values for certain parameters.
     *
     * @param adminEngineErrorCode
     * @param params
     * @throws AdminEngineException
     */
    public static void validateEmptyRuleParams(AdminEngineErrorCode adminEngineErrorCode, String... params) throws AdminEngineException {
        // Stops at the first blank value; null, empty and whitespace-only all fail. With no params
        // nothing is checked.
        for (String param : params) {
            if (StringUtils.isBlank(param)) {
                throw new AdminEngineException(adminEngineErrorCode, null, -1);
            }
        }
    }

    /**
     * This method will be called to return the entire object of rule update status from backend service.
     *
     * @param responseInJsonArray
     * @return CustomRuleUpdateStatus
     */
    public static CustomRuleUpdateStatus parseRuleUpdateStatus(JsonArray responseInJsonArray) {
        // Folds all entries into one status. A failed entry wins over everything and its error
        // message is collected, e.g. two failures with "a" and "b" give "a. b. ", a null message
        // counting as empty. Otherwise a blank status makes the result pending; any other value,
        // including the text pending, leaves it completed.
        List<NotificationProcessStatus> notificationProcessList = getNotificationProcessList(responseInJsonArray);
        NotificationProcessStatus commonNotificationProcessStatus = new NotificationProcessStatus();
        // An empty array yields one status object with no fields set, not an empty list.
        if (CollectionUtils.isEmpty(notificationProcessList)) {
            return new CustomRuleUpdateStatus(Collections.singletonList(commonNotificationProcessStatus));
        }
        String status = RulesConstants.NPS_STATUS_COMPLETED;
        String errorMessage = "";
        for (NotificationProcessStatus nps : notificationProcessList) {
            if (RulesConstants.NPS_STATUS_FAILED.equals(nps.getStatus())) {
                status = RulesConstants.NPS_STATUS_FAILED;
                errorMessage = errorMessage.concat(StringUtils.defaultString(nps.getErrorMessage())).concat(". ");
            }
            // The failed check keeps a later blank entry from turning failed back into pending.
            if (StringUtils.isBlank(nps.getStatus()) && !RulesConstants.NPS_STATUS_FAILED.equals(status)) {
                status = RulesConstants.NPS_STATUS_PENDING;
            }
        }
        commonNotificationProcessStatus.setStatus(status);
        commonNotificationProcessStatus.setErrorMessage(errorMessage);
        // The id and action come from the first entry only; the other entries' values are not
        // compared.
        commonNotificationProcessStatus.setUpdateRequestId(notificationProcessList.get(0).getUpdateRequestId());
        commonNotificationProcessStatus.setAction(notificationProcessList.get(0).getAction());

        return new CustomRuleUpdateStatus(Collections.singletonList(commonNotificationProcessStatus));
    }

    /**
     * This method will be called to return the entire object of list of rule sets backend service.
     *
     * @param responseInJsonArray
     * @return RuleSets
     */
    public static RuleSets parseRuleSets(JsonArray responseInJsonArray) {
        List<RuleSet> ruleSetList = new ArrayList<>();
        // Each element must be a JSON object with both keys present; a JSON null value becomes a
        // null field.
        Iterator<JsonElement> iterator = responseInJsonArray.iterator();
        while (iterator.hasNext()) {
            JsonObject status = iterator.next().getAsJsonObject();
            RuleSet ruleSet = new RuleSet();
            ruleSet.setRuleSetName(getAsStringIfNotNull(status, RulesConstants.RULE_SET_NAME));
            ruleSet.setRuleSetVersion(getAsStringIfNotNull(status, RulesConstants.RULE_SET_VERSION));
            ruleSetList.add(ruleSet);
        }
        return new RuleSets(ruleSetList);
    }

    /**
     * This method will be called to return the entire object of rule names from the backend service.
     *
     * @param responseInJsonArray
     * @return RuleNames
     */
    public static RuleNames parseRuleNames(JsonArray responseInJsonArray) {
        List<String> ruleNamesList = new ArrayList<>();
        for (JsonElement jsonElement : responseInJsonArray) {
            // Each element is expected to be a string; an object or JSON null throws here.
            String ruleName = jsonElement.getAsString();
            ruleNamesList.add(ruleName);
        }
        return new RuleNames(ruleNamesList);
    }

    /**
     * This method will be called to return a list of NotificationProcessStatus objects.
     *
     * @param responseJsonArray
     * @return List<NotificationProcessStatus>
     */
    private static List<NotificationProcessStatus> getNotificationProcessList(JsonArray responseJsonArray) {
        List<NotificationProcessStatus> notificationProcessStatusList = new ArrayList<>();
        for (JsonElement jsonElement : responseJsonArray) {
            JsonObject status = jsonElement.getAsJsonObject();
            NotificationProcessStatus nps = new NotificationProcessStatus();
            // id, nodeId and notificationId must be present and numeric, and a missing or null one
            // throws here. The fields read below accept JSON null.
            nps.setId(status.get(RulesConstants.NPS_ID).getAsLong());
            nps.setNodeId(status.get(RulesConstants.NPS_NODE_ID).getAsLong());
            // The notificationId value is stored as the update request id.
            nps.setUpdateRequestId(status.get(RulesConstants.NPS_NOTIFICATION_ID).getAsLong());
            nps.setAction(getAsStringIfNotNull(status, RulesConstants.NPS_ACTION));
            nps.setStatus(getAsStringIfNotNull(status, RulesConstants.NPS_STATUS));
            nps.setErrorMessage(getAsStringIfNotNull(status, RulesConstants.NPS_ERROR_MESSAGE));
            setBaseEntityMetaForNotificationProcessStatus(status, nps);
            notificationProcessStatusList.add(nps);
        }
        return notificationProcessStatusList;
    }

    /**
     * This method will be called set the entity meta data to NotificationProcessStatus object.
     *
     * @param status
     * @param nps
     */
    private static void setBaseEntityMetaForNotificationProcessStatus(JsonObject status, NotificationProcessStatus nps) {
        nps.setCreatedUserID(getAsStringIfNotNull(status, RulesConstants.NPS_CREATED_USER_ID));
        nps.setCreatedTimestamp(getAsLongIfNotNull(status, RulesConstants.NPS_CREATED_TIMESTAMP));
        nps.setLastUpdatedUserID(getAsStringIfNotNull(status, RulesConstants.NPS_LAST_UPDATED_USER_ID));
        nps.setLastUpdatedTimestamp(getAsLongIfNotNull(status, RulesConstants.NPS_LAST_UPDATED_TIMESTAMP));
    }

    /**
     * This method will be called to return the json object as string. This method returns null if the json object is null.
     *
     * @param jsonObject
     * @param key
     * @return the value as a string, or null
     */
    private static String getAsStringIfNotNull(JsonObject jsonObject, String key) {
        // Only an explicit JSON null maps to null; the key itself must be present.
        return jsonObject.get(key).isJsonNull() ? null : jsonObject.get(key).getAsString();
    }

    /**
     * This method will be called to return the json object as Long. This method returns null if the json object is null
     *
     * @param jsonObject
     * @param key
     * @return the value as a Long, or null
     */
    private static Long getAsLongIfNotNull(JsonObject jsonObject, String key) {
        // The same rule applies here; a non-numeric value makes getAsLong throw
        // NumberFormatException.
        return jsonObject.get(key).isJsonNull() ? null : jsonObject.get(key).getAsLong();
    }

}
