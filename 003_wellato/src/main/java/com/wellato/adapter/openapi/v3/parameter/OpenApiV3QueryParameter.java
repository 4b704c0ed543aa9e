/*
 * Records a query parameter in the service's query parameter map and, unless its name is a dynamic
 * connection property for the connection manager, adds a typed primitive input field to the
 * service's input types, in the same way as path parameters.
 */
package com.wellato.adapter.openapi.v3.parameter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3PrimitiveMetadata;
import com.wellato.adapter.swagger.schemaProperty.SwaggerPropertySelectorFactory;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.QueryParameter;

import java.util.HashMap;
import java.util.Map;

public class OpenApiV3QueryParameter extends OpenApiV3Parameter {

    private static final Logger LOGGER = Logger.getLogger(OpenApiV3QueryParameter.class);

    @Override
    public void addParameter(Parameter parameter, OpenApiV3Service openApiService) throws DataAdapterException {
        QueryParameter parameterObject = (QueryParameter) parameter;
        // A map is created only when the service has none, so earlier query parameters survive and
        // the same name replaces the older value.
        Map<String, QueryParameter> queryParamMap = openApiService.getOpenApiQueryParamMap() == null
            ? new HashMap<>()
            : openApiService.getOpenApiQueryParamMap();

        LOGGER.D().debugLog(Logger.T, "Setting query Param map: {}", queryParamMap.toString());
        queryParamMap.put(parameterObject.getName(), parameterObject);
        openApiService.setOpenApiQueryParamMap(queryParamMap);

        // Relies on withConnectionManager having been called; dynamic connection properties are
        // kept in the map but not exposed as input fields.
        if (!this.getOpenApiV3ConnectionManager().isDynamicConnectionProperty(parameterObject.getName())) {
            OpenApiV3PrimitiveMetadata field = new OpenApiV3PrimitiveMetadata(parameterObject.getName(),
                SwaggerPropertySelectorFactory.getPropertySelector().get(parameterObject.getSchema().getType()));
            field.setRequired(parameterObject.getRequired());
            LOGGER.D().debugLog(Logger.T, "Adding field to metadata: {}", field.getName());
            openApiService.getInputTypes().add(field);
        }
    }
}
