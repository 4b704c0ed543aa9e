package com.wellato.adapter.admin.engine.rules;

/**
 * This class represents a rule set. It holds all the information associated with a rule set.
 */

public class RuleSet {

    /**
     * Both fields come from the ruleSetName and version keys of one backend entry, and either may
     * be null.
     */
    private String ruleSetName;
    private String ruleSetVersion;

    public String getRuleSetName() {
        return ruleSetName;
    }

    public void setRuleSetName(String ruleSetName) {
        this.ruleSetName = ruleSetName;
    }

    public String getRuleSetVersion() {
        return ruleSetVersion;
    }

    public void setRuleSetVersion(String ruleSetVersion) {
        this.ruleSetVersion = ruleSetVersion;
    }

}
