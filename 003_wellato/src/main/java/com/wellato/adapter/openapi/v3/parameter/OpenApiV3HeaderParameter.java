/*
 * Records a header parameter as a named header entry in the service's header map, creating the map
 * on first use and writing it back.
 */
package com.wellato.adapter.openapi.v3.parameter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.swagger.SwaggerHeader;

import io.swagger.v3.oas.models.parameters.HeaderParameter;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.HashMap;
import java.util.Map;

public class OpenApiV3HeaderParameter extends OpenApiV3Parameter {

    @Override
    public void addParameter(Parameter parameter, OpenApiV3Service openApiService) throws DataAdapterException {
        HeaderParameter parameterObject = (HeaderParameter) parameter;
        SwaggerHeader header = new SwaggerHeader(parameterObject.getName());
        Map<String, SwaggerHeader> headerMap;
        // Reusing the existing map keeps headers added by earlier calls; a second header with the
        // same name replaces the first entry.
        if (openApiService.getHeaderMap() != null) {
            headerMap = openApiService.getHeaderMap();
        } else {
            headerMap = new HashMap<>();
        }
        headerMap.put(parameterObject.getName(), header);
        openApiService.setHeaderMap(headerMap);
    }
}
