package com.wellato.adapter.admin.engine.rules.response;

/**
 * The id of the update request that a custom rule update or delete started.
 */

public class CustomRuleUpdate {

    private final String updateRequestId;

    public CustomRuleUpdate(String updateRequestId) {
        this.updateRequestId = updateRequestId;
    }

    public String getUpdateRequestId() {
        return updateRequestId;
    }
}
