package com.wellato.adapter.admin.engine.rules.response;

import java.util.List;

/**
 * The rule names of one rule set version.
 */

public class RuleNames {

    private final List<String> ruleNames;

    public RuleNames(List<String> ruleNames) {
        this.ruleNames = ruleNames;
    }

    public List<String> getRuleNames() {
        return ruleNames;
    }
}
