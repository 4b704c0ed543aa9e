package com.wellato.adapter.admin.engine.rules.response;

import com.wellato.adapter.admin.engine.rules.NotificationProcessStatus;

import java.util.List;

/**
 * The merged status of a custom rule update or delete request.
 */

public class CustomRuleUpdateStatus {

    private final List<NotificationProcessStatus> ruleStatus;

    public CustomRuleUpdateStatus(List<NotificationProcessStatus> ruleStatus) {
        this.ruleStatus = ruleStatus;
    }

    public List<NotificationProcessStatus> getRuleStatus() {
        return ruleStatus;
    }
}
