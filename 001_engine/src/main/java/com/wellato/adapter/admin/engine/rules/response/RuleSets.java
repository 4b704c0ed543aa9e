/*
 * Wraps the rule sets of an environment, keeping the given list reference as is, with no copy or
 * null check.
 */
package com.wellato.adapter.admin.engine.rules.response;

import com.wellato.adapter.admin.engine.rules.RuleSet;

import java.util.List;

/**
 * The rule sets of an environment.
 */

public class RuleSets {

    private final List<RuleSet> ruleSets;

    public RuleSets(List<RuleSet> ruleSets) {
        this.ruleSets = ruleSets;
    }

    public List<RuleSet> getRuleSets() {
        return ruleSets;
    }
}
