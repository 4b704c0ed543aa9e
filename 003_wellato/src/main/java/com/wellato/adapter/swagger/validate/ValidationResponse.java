/*
 * Holds the schema validation errors gathered by one validation step, in the order they were
 * added; the getter hands back the live list itself.
 */
package com.wellato.adapter.swagger.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages one validation step collected.
 */
public class ValidationResponse {

    private final List<SchemaValidationError> schemaValidationMessages = new ArrayList<>();

    public void addValidationMessage(SchemaValidationError error) {
        schemaValidationMessages.add(error);
    }

    public List<SchemaValidationError> getSchemaValidationMessages() {
        return schemaValidationMessages;
    }
}
