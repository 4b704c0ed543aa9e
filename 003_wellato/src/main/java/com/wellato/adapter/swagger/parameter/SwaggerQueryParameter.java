/*
 * Registers a query parameter by name in the service's query parameter map. Unless the name is a
 * dynamic connection property, it also appends a primitive input field, typed through the property
 * selector map, with the parameter's required flag and default.
 */
package com.wellato.adapter.swagger.parameter;

import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;
import com.wellato.adapter.swagger.meta.SwaggerPrimitiveMetaData;
import com.wellato.adapter.swagger.schemaProperty.SwaggerPropertySelectorFactory;

import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.QueryParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwaggerQueryParameter extends SwaggerParameter{

  @Override
  public void addParameter(Parameter parameter, SwaggerService swaggerService, SwaggerMetadata metadata, List<Object> list) {
    QueryParameter queryParam = (QueryParameter) parameter;

    Map<String, QueryParameter> queryParamMap = swaggerService.getQueryParamMap();
    // A missing map is created so the first query parameter can be stored.
    if (queryParamMap == null) {
      queryParamMap = new HashMap<>();
    }
    // A repeated name replaces the earlier parameter, and the map is set back on the service.
    queryParamMap.put(queryParam.getName(), queryParam);
    swaggerService.setQueryParamMap(queryParamMap);

    // This needs a connection manager set through withConnectionManager; dynamic connection
    // properties stay in the map but get no input field.
    if (!getSwaggerConnectionManager().isDynamicConnectionProperty(queryParam.getName())) {
            final SwaggerPrimitiveMetaData field = new SwaggerPrimitiveMetaData(
                    queryParam.getName(), SwaggerPropertySelectorFactory.getPropertySelector()
                            .get(queryParam.getType()));
            field.setRequired(queryParam.getRequired());

            if (queryParam.getDefaultValue() != null) {
                // A default of true is stored as "true".
                field.setDefaultValue(String.valueOf(queryParam.getDefaultValue()));
            }
            swaggerService.getInputTypes().add(field);
    }

  }

}
