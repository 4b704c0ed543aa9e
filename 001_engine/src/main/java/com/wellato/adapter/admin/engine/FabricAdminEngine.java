/*
 * Rule administration operations against the backend. Each takes a RuleRequest plus the Context
 * that holds the configuration provider, and returns a typed result or throws
 * AdminEngineException. Update and delete share the CustomRuleUpdate result type, while reads
 * return RuleGet, RuleSets or RuleNames.
 */
package com.wellato.adapter.admin.engine;

import com.wellato.adapter.admin.engine.rules.RuleRequest;
import com.wellato.adapter.admin.engine.rules.response.CustomRuleUpdate;
import com.wellato.adapter.admin.engine.rules.response.CustomRuleUpdateStatus;
import com.wellato.adapter.admin.engine.rules.response.RuleGet;
import com.wellato.adapter.admin.engine.rules.response.RuleNames;
import com.wellato.adapter.admin.engine.rules.response.RuleSets;
import com.wellato.adapter.model.Context;

public interface FabricAdminEngine {

    /**
     * In the shown implementation the backend's result must be a JSON array, which RulesUtils then
     * converts.
     */
    CustomRuleUpdateStatus getCustomRuleUpdateStatus(RuleRequest ruleRequest, Context context)
            throws AdminEngineException;

    RuleGet getCustomRule(RuleRequest ruleRequest, Context context) throws AdminEngineException;

    RuleGet getBaseRule(RuleRequest ruleRequest, Context context) throws AdminEngineException;

    CustomRuleUpdate updateCustomRule(RuleRequest ruleRequest, Context context) throws AdminEngineException;

    CustomRuleUpdate deleteCustomRule(RuleRequest ruleRequest, Context context) throws AdminEngineException;

    RuleSets getRuleSets(RuleRequest ruleRequest, Context context) throws AdminEngineException;

    RuleNames getRuleNames(RuleRequest ruleRequest, Context context) throws AdminEngineException;

}
