package com.wellato.adapter.admin.engine.rules.response;

/**
 * The text of a base or custom rule.
 */

public class RuleGet {

    private final String rule;

    public RuleGet(String rule) {
        this.rule = rule;
    }

    public String getRule() {
        return rule;
    }
}
