/*
 * Holds the backend path templates, whose brace placeholders are filled from a RuleRequest, the
 * JSON keys read from backend replies, the status values of a rule update, and the task
 * descriptions passed along with each backend call for logging and errors.
 */
package com.wellato.adapter.admin.engine.rules;

public final class RulesConstants {
    /**
     * Shared by base rule get, custom rule update and delete; only the HTTP method tells them
     * apart.
     */
    public static final String GET_UPDATE_DELETE_RULE_ASSET_EXTENTION = "/api/v1/{envId}/rules/{ruleSetName}/{version}/{ruleName}";

    public static final String GET_UPDATED_RUNTIME_RULE_ASSET_EXTENTION = "/api/v1/{envId}/rules/{ruleSetName}/{version}/{ruleName}/runtime";

    /**
     * The only template with {updateRequestId}, which is filled only when the request carries an
     * id.
     */
    public static final String GET_STATUS_OF_RULE_UPDATE_EXTENTION = "/api/v1/{envId}/rules/status/{updateRequestId}";

    public static final String GET_RULE_SETS_EXTENTION = "/api/v1/{envId}/ruleSetNames";

    public static final String GET_RULE_NAMES_EXTENTION = "/api/v1/{envId}/ruleNames/{ruleSetName}/{version}";

    public static final String NPS_ID = "id";
    public static final String NPS_NODE_ID = "nodeId";
    /**
     * Its value is stored as the update request id of each parsed status entry.
     */
    public static final String NPS_NOTIFICATION_ID = "notificationId";
    public static final String NPS_ACTION = "action";
    public static final String NPS_STATUS  = "status";
    public static final String NPS_ERROR_MESSAGE  = "errorMessage";

    public static final String NPS_CREATED_USER_ID = "createdUserID";
    public static final String NPS_CREATED_TIMESTAMP = "createdTimestamp";
    public static final String NPS_LAST_UPDATED_USER_ID = "lastUpdatedUserID";
    public static final String NPS_LAST_UPDATED_TIMESTAMP = "lastUpdatedTimestamp";

    /**
     * Of these three only failed is matched against backend values; completed and pending are
     * written into the combined status.
     */
    public static final String NPS_STATUS_COMPLETED = "completed";
    public static final String NPS_STATUS_FAILED = "failed";
    public static final String NPS_STATUS_PENDING = "pending";

    public static final String RULE_SET_NAME = "ruleSetName";
    public static final String RULE_SET_VERSION = "version";

    public static final String TASK_GET_BASE_RULE = "getting the base rule";
    public static final String TASK_GET_CUSTOM_RULE = "getting the custom rule";
    public static final String TASK_GET_STATUS_OF_RULE_UPDATE = "getting the status of rule update";
    public static final String TASK_UPDATE_CUSTOM_RULE = "updating custom rule";
    public static final String TASK_DELETE_CUSTOM_RULE = "deleting the custom rule";
    public static final String TASK_GET_RULE_SETS = "getting all the rule sets";
    public static final String TASK_GET_RULE_NAMES = "getting all the rule names for a rule set";
    public static final  String TASK_SEND_BACKEND_REQUEST = "calling the backend api";

    public static final String RULE = "rule";
    public static final String RULE_UPDATE_REQUEST_ID = "updateRequestId";
    public static final String RULE_STATUS = "ruleStatus";
    /**
     * A 400 or 500 reply is read for errorCode and message, which become the code and text of the
     * thrown exception.
     */
    public static final String RULE_RESPONSE_JSON_KEY_RESULT = "result";
    public static final String RULE_RESPONSE_JSON_KEY_ERROR_CODE = "errorCode";
    public static final String RULE_RESPONSE_JSON_KEY_MESSAGE = "message";

    private RulesConstants() {
    }
}
