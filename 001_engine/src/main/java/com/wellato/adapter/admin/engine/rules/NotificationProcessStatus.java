/*
 * Holds one per-node status record of a rule update or delete request as a mutable bean whose
 * setters store values without any check, so every field stays null until it is set. A merged
 * status of an update is also carried in this shape.
 */
package com.wellato.adapter.admin.engine.rules;

/**
 * The state of one rule update or delete request on one runtime node, as the backend reports it.
 */

public class NotificationProcessStatus {

    private Long id;
    private Long nodeId;
    /**
     * Ties the record to the update request that started the work; tests expect it to equal the
     * numeric id string returned by the update or delete call, parsed as a Long.
     */
    private Long updateRequestId;
    /**
     * Tests read "update" or "delete" here, matching the call that created the request.
     */
    private String action;
    /**
     * Tests see "completed", "failed" and "pending" in merged records.
     */
    private String status;
    /**
     * On a successful merge tests expect an empty string here, not null.
     */
    private String errorMessage;
    private String createdUserID;
    private Long createdTimestamp;
    private String lastUpdatedUserID;
    private Long lastUpdatedTimestamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getUpdateRequestId() {
        return updateRequestId;
    }

    public void setUpdateRequestId(Long updateRequestId) {
        this.updateRequestId = updateRequestId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getCreatedUserID() {
        return createdUserID;
    }

    public void setCreatedUserID(String createdUserID) {
        this.createdUserID = createdUserID;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getLastUpdatedUserID() {
        return lastUpdatedUserID;
    }

    public void setLastUpdatedUserID(String lastUpdatedUserID) {
        this.lastUpdatedUserID = lastUpdatedUserID;
    }

    public Long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(Long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }
}
