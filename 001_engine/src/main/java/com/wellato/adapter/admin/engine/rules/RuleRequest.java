/*
 * Carries the identifiers of one rule operation against the backend: the environment, rule set,
 * version and rule name fill the placeholders of the URL templates, the update request id is used
 * only by the status lookup, and the rule text becomes the POST body of a custom rule update.
 */
package com.wellato.adapter.admin.engine.rules;

/**
 * This class holds all the information needed to send a request to backend to customize a rule.
 */

public class RuleRequest {

    /**
     * Null when the caller passed a blank id; the status URL then keeps its {updateRequestId}
     * placeholder unchanged.
     */
    private Long updateRequestId;
    private String envId;
    private String ruleSetName;
    private String version;
    private String ruleName;
    /**
     * Only the custom rule update reads this, sending it as UTF-8 plain text.
     */
    private String rule;

    public RuleRequest(Long updateRequestId, String envId, String ruleSetName, String version, String ruleName, String rule) {
        this.updateRequestId = updateRequestId;
        this.envId = envId;
        this.ruleSetName = ruleSetName;
        this.version = version;
        this.ruleName = ruleName;
        this.rule = rule;
    }

    public Long getUpdateRequestId() {
        return updateRequestId;
    }

    public void setUpdateRequestId(Long updateRequestId) {
        this.updateRequestId = updateRequestId;
    }

    public String getEnvId() {
        return envId;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public String getRuleSetName() {
        return ruleSetName;
    }

    public void setRuleSetName(String ruleSetName) {
        this.ruleSetName = ruleSetName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

}
