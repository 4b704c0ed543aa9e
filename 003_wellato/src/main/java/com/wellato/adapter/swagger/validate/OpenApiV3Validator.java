/*
 * Validates a parsed OpenAPI 3 model in the two steps driven by the base class's validate. The
 * version step casts the argument and caches it in the openAPI field. The schema step runs after
 * it, reuses that model, and falls back to its own argument only when nothing was cached. The
 * schema step requires non-empty servers without placeholders, a paths object and an info object,
 * and rejects openIdConnect security schemes. Each step gathers all of its failures before
 * throwing once, and the cached field keeps state in the instance between calls.
 */
package com.wellato.adapter.swagger.validate;

import com.github.fge.jsonschema.core.report.LogLevel;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.util.SwaggerConstants;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class OpenApiV3Validator extends AbstractOpenApiValidator {
    private static final Logger LOGGER = Logger.getLogger(OpenApiV3Validator.class);
    private OpenAPI openAPI;
    private static final Pattern URL_PATH_PARAM_PATTERN = Pattern.compile("\\{(.*?)\\}");

    @Override
    void validateVersion(Object openAPIObject) throws DataAdapterException {
        ValidationResponse output = new ValidationResponse();
        if (Objects.isNull(openAPIObject)) {
            addValidationError(output, LogLevel.ERROR, "Unable to read content. It may be invalid JSON or YAML.");
        } else {
            openAPI = (OpenAPI) openAPIObject;
            String version = getVersion(openAPI);
            LOGGER.I().infoLog(Logger.T, "version of open api file: {}", new Object[] {version});
            if (version == null || !StringUtils.startsWith(version, "3.0")) {
                addValidationError(output, LogLevel.ERROR, "Unsupported OpenAPI version. Supported version is 3.0.x");
            } else if (StringUtils.isBlank(version)) {
                addValidationError(output, LogLevel.ERROR, "Open API version not found.");
            }
        }
        printErrors(output);
    }

    @Override
    void validateSchema(Object openAPIObject) throws DataAdapterException {
        ValidationResponse output = new ValidationResponse();
        // A model cached by validateVersion takes precedence over the argument here.
        if (Objects.isNull(openAPI) && Objects.nonNull(openAPIObject)) {
            openAPI = (OpenAPI) openAPIObject;
        }
        // With no model at all nothing is checked, and printErrors receives an empty response.
        if (Objects.nonNull(openAPI)) {
            // All four checks append to the same response, so one exception lists every problem
            // found.
            validateServers(openAPI, output);
            validatePaths(openAPI, output);
            validateInfo(openAPI, output);
            validateSecuritySchemes(openAPI, output);
        }
        printErrors(output);
    }

    protected void validateSecuritySchemes(OpenAPI openAPISwagger, ValidationResponse output) {
        if (isContainsOpenIdConnectSecurity(openAPISwagger)) {
            addValidationError(output, LogLevel.ERROR, "openIdConnect security scheme is not supported");
        }
    }

    protected void validateInfo(OpenAPI openAPISwagger, ValidationResponse output) {
        if (openAPISwagger.getInfo() == null) {
            addValidationError(output, LogLevel.ERROR, "object has missing required properties ([\"info\"])");
        }
    }

    protected void validatePaths(OpenAPI openAPISwagger, ValidationResponse output) {
        if (openAPISwagger.getPaths() == null) {
            addValidationError(output, LogLevel.ERROR, "object has missing required properties ([\"paths\"])");
        }
    }

    protected void validateServers(OpenAPI openAPISwagger, ValidationResponse output) {
        // An absent or empty server list is reported and ends the check early, which also keeps
        // isServerUrlParameterized from iterating a null list.
        if (CollectionUtils.isEmpty(openAPISwagger.getServers())) {
            addValidationError(output, LogLevel.ERROR, "object has missing required properties ([\"servers\"])");
            return;
        }

        if (isServerUrlParameterized(openAPISwagger)) {
            addValidationError(output, LogLevel.ERROR, "Parameterized Server Url is not supported");
        }
    }

    /**
     * Returns true at the first security scheme whose type text equals
     * SwaggerConstants.OPEN_ID_CONNECT; a document without a securitySchemes map has none.
     */
    protected boolean isContainsOpenIdConnectSecurity(OpenAPI openAPISwagger) {
        // components are optional in an OpenAPI document
        if (openAPISwagger.getComponents() == null) {
            return false;
        }
        Map<String, SecurityScheme> securitySchemesMap = openAPISwagger.getComponents().getSecuritySchemes();
        if (securitySchemesMap != null) {
            for (Entry<String, SecurityScheme> securityEntry : securitySchemesMap.entrySet()) {
                SecurityScheme security = securityEntry.getValue();
                // Compares against the enum's string form, which for this type is "openIdConnect". A
                // scheme without a type, such as one given only by reference, is not one.
                if (security.getType() != null && SwaggerConstants.OPEN_ID_CONNECT.equals(security.getType().toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects a non-null server list, as validateServers guarantees, and a URL on each server; the
     * first match decides.
     */
    protected boolean isServerUrlParameterized(OpenAPI openAPISwagger) {
        List<Server> servers = openAPISwagger.getServers();
        for (Server server : servers) {
            if (URL_PATH_PARAM_PATTERN.matcher(server.getUrl()).find()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Treats a blank version like a missing one: it is logged and null is returned.
     */
    protected String getVersion(OpenAPI openAPISwagger) {
        if (openAPISwagger == null) {
            return null;
        }
        String version = openAPISwagger.getOpenapi();
        if (StringUtils.isNotBlank(version)) {
            return version;
        } else {
            LOGGER.E().errorLog(Logger.T, "Open API version not found.");
            return null;
        }
    }
}
