/*
 * Records a path parameter in the service's URI parameter map and, unless the connection manager
 * treats its name as a dynamic connection property, also adds a typed primitive input field to the
 * service's input types.
 */
package com.wellato.adapter.openapi.v3.parameter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3PrimitiveMetadata;
import com.wellato.adapter.swagger.schemaProperty.SwaggerPropertySelectorFactory;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.PathParameter;

import java.util.HashMap;
import java.util.Map;

public class OpenApiV3PathParameter extends OpenApiV3Parameter {

    private static final Logger LOGGER = Logger.getLogger(OpenApiV3PathParameter.class);

    @Override
    public void addParameter(Parameter parameter, OpenApiV3Service openApiService) throws DataAdapterException {
        PathParameter parameterObject = (PathParameter) parameter;
        // The map is created only when the service has none yet, so path parameters from earlier
        // calls are kept and a repeated name overwrites the older entry.
        Map<String, PathParameter> uriParamMap = openApiService.getOpenApiUriParamMap() == null
            ? new HashMap<>()
            : openApiService.getOpenApiUriParamMap();

        uriParamMap.put(parameterObject.getName(), parameterObject);
        LOGGER.D().debugLog(Logger.T, "Setting URI Param map: {}", uriParamMap.toString());
        openApiService.setOpenApiUriParamMap(uriParamMap);

        // Needs withConnectionManager to have been called first; names the manager reports as
        // dynamic stay in the URI map but never become input fields.
        if (!this.getOpenApiV3ConnectionManager().isDynamicConnectionProperty(parameterObject.getName())) {
            // The field type comes from looking up the schema's type string, such as "integer", in
            // the shared selector map.
            OpenApiV3PrimitiveMetadata field = new OpenApiV3PrimitiveMetadata(parameterObject.getName(),
                SwaggerPropertySelectorFactory.getPropertySelector().get(parameterObject.getSchema().getType()));
            field.setRequired(parameterObject.getRequired());
            LOGGER.D().debugLog(Logger.T, "Adding field to metadata: {}", field.getName());
            openApiService.getInputTypes().add(field);
        }
    }
}
