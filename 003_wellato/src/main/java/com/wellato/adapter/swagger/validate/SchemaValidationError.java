/*
 * Holds one validation message as level and text, read from a JSON node's "level" and "message"
 * fields. Fields absent from the node stay null. toString renders the pair as "[level]:message",
 * for example "[error]:Swagger version not found.", which is how printErrors lists it.
 */
package com.wellato.adapter.swagger.validate;

import com.fasterxml.jackson.databind.JsonNode;

public class SchemaValidationError {
    private String level;
    private String message;

    public SchemaValidationError(JsonNode node) {
        readLevel(node);
        readErrorMessage(node);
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

    private void readErrorMessage(JsonNode node) {
        JsonNode errorMessageNode = node.get("message");
        if (errorMessageNode != null) {
            this.message = errorMessageNode.asText();
        }
    }

    private void readLevel(JsonNode node) {
        JsonNode levelNode = node.get("level");
        if (levelNode != null) {
            this.level = levelNode.asText();
        }
    }

    @Override
    public String toString() {
        return String.format("[%s]:%s", this.level, this.message);
    }
}
