/*
 * Base type for handlers that copy one kind of OpenAPI parameter into a service, and carries the
 * connection manager that subclasses consult while doing so.
 */
package com.wellato.adapter.openapi.v3.parameter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3ConnectionManager;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;

import io.swagger.v3.oas.models.parameters.Parameter;

public abstract class OpenApiV3Parameter {

    /** The swagger V3 OAS connection manager. */
    private OpenApiV3ConnectionManager openApiV3ConnectionManager;

    public abstract void addParameter(Parameter parameter, OpenApiV3Service swaggerService) throws DataAdapterException;

    public OpenApiV3ConnectionManager getOpenApiV3ConnectionManager() {
        return openApiV3ConnectionManager;
    }

    /**
     * Fluent setter that returns this, so a handler can be built and configured in one expression;
     * subclasses read the manager back through the getter, so it must be set before addParameter
     * runs.
     */
    public OpenApiV3Parameter withConnectionManager(OpenApiV3ConnectionManager swaggerV3OASConnectionMgr) {
        this.openApiV3ConnectionManager = swaggerV3OASConnectionMgr;
        return this;
    }
}
