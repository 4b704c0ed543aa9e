package com.wellato.adapter.swagger.validate;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Holds the level and message read from a ProcessingMessage-style JSON node. Fields missing from
 * the node stay null.
 */
public class SchemaValidationError {
    private String level;
    private String message;

    /**
     * Despite their names, these private methods fill the fields from the node.
     */
    public SchemaValidationError(JsonNode node) {
        getLevel(node);
        getErrorMessage(node);
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void getErrorMessage(JsonNode node) {
        JsonNode errorMessageNode = node.get("message");
        if (errorMessageNode != null) {
            this.message = errorMessageNode.asText();
        }
    }

    private void getLevel(JsonNode node) {
        JsonNode levelNode = node.get("level");
        if (levelNode != null) {
            this.level = levelNode.asText();
        }
    }

    @Override
    public String toString() {
        // For example: "[error]:Swagger version not found."
        return String.format("[%s]:%s", this.level, this.message);
    }
}
