/*
 * Validates a parsed Swagger model through the base class's two-step validate. The version step
 * caches the cast model in swaggerObject and rejects versions beginning with "1." as well as blank
 * ones. The schema step then requires a non-empty paths map and an info object on the cached
 * model, and checks nothing if no model was cached.
 */
package com.wellato.adapter.swagger.validate;

import com.github.fge.jsonschema.core.report.LogLevel;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.models.Swagger;

import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class SwaggerValidator extends AbstractOpenApiValidator {
    private static final Logger LOGGER = Logger.getLogger(SwaggerValidator.class);
    private Swagger swaggerObject;

    public SwaggerValidator() throws DataAdapterException {
    }

    @Override
    void validateVersion(Object swagger) throws DataAdapterException {
        ValidationResponse output = new ValidationResponse();
        if (swagger == null) {
            addValidationError(output, LogLevel.ERROR, "Unable to read content. It may be invalid JSON or YAML.");
        } else {
            swaggerObject = (Swagger) swagger;
            String version = swaggerObject.getSwagger();
            LOGGER.I().infoLog(Logger.T, "Version of Swagger: {}", new Object[] {version});
            // Only a 1.x prefix is rejected; any other non-blank value, such as "2.0" or even
            // "3.0", passes this step.
            if (version != null && version.startsWith("1.")) {
                addValidationError(output, LogLevel.ERROR,
                        "Unsupported Swagger version. Only Swagger 2.0 is supported. Please visit http://swagger.io for information on upgrading to Swagger 2.0");
            } else if (StringUtils.isBlank(version)) {
                addValidationError(output, LogLevel.ERROR, "Swagger version not found.");
            }
        }
        printErrors(output);

    }

    @Override
    void validateSchema(Object swagger) throws DataAdapterException {
        ValidationResponse output = new ValidationResponse();
        if (Objects.nonNull(swagger) && Objects.nonNull(swaggerObject)) {
            swaggerObject = (Swagger) swagger;
        }
        if (Objects.nonNull(swaggerObject)) {
            // MapUtils.isEmpty treats a null and an empty paths map alike, so both are reported as
            // missing.
            if (MapUtils.isEmpty(swaggerObject.getPaths())) {
                addValidationError(output, LogLevel.ERROR, "object has missing required properties ([\"paths\"])");
            }
            // Both checks run and share one response, so a spec lacking paths and info reports
            // both before printErrors throws.
            if (Objects.isNull(swaggerObject.getInfo())) {
                addValidationError(output, LogLevel.ERROR, "object has missing required properties ([\"info\"])");
            }
        }
        printErrors(output);
    }
}
