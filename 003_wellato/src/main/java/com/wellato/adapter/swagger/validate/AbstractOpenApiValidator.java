/*
 * Template for spec validators: validate runs the version check and then the schema check. Each
 * check collects messages in its own ValidationResponse and hands them to printErrors, which
 * throws when there are any. Because the version step throws first, schema checks never run on a
 * document whose version is rejected.
 */
package com.wellato.adapter.swagger.validate;

import com.github.fge.jsonschema.core.report.LogLevel;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.wellato.adapter.exception.DataAdapterException;

import java.util.List;

public abstract class AbstractOpenApiValidator {
    abstract void validateVersion(Object swagger) throws DataAdapterException;

    abstract void validateSchema(Object swagger) throws DataAdapterException;

    public final void validate(Object swagger) throws DataAdapterException {
        validateVersion(swagger);
        validateSchema(swagger);
    }

    /**
     * Throws whenever the response holds any message, but only messages whose level text is
     * "error" are listed in the exception text; a null or empty response returns normally.
     */
    public void printErrors(ValidationResponse output) throws DataAdapterException {
        if (output != null) {
            List<SchemaValidationError> errorMessages = output.getSchemaValidationMessages();
            if (errorMessages != null && errorMessages.size() > 0) {
                StringBuilder message = new StringBuilder();
                for (SchemaValidationError error : errorMessages) {
                    if ("error".equals(error.getLevel())) {
                        message.append("\n").append(error.toString());
                    }
                }
                throw new DataAdapterException("Invalid Swagger File: " + message.toString());
            }
        }
    }

    /**
     * Stores the JSON form of a json-schema ProcessingMessage, from which SchemaValidationError
     * reads back its "level" and "message" fields.
     */
    public void addValidationError(ValidationResponse output, LogLevel logLevel, String message) {
        ProcessingMessage pm = new ProcessingMessage();
        pm.setLogLevel(logLevel);
        pm.setMessage(message);
        output.addValidationMessage(new SchemaValidationError(pm.asJson()));
    }
}
