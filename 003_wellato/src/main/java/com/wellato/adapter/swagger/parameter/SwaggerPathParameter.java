/*
 * Registers a path parameter by name in the service's URI parameter map. Unless the name is a
 * dynamic connection property, it also adds the parameter as a primitive input field with its
 * required flag and default.
 */
package com.wellato.adapter.swagger.parameter;

import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;
import com.wellato.adapter.swagger.meta.SwaggerPrimitiveMetaData;
import com.wellato.adapter.swagger.schemaProperty.SwaggerPropertySelectorFactory;

import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.PathParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwaggerPathParameter extends SwaggerParameter {

  @Override
  public void addParameter(Parameter parameter, SwaggerService swaggerService, SwaggerMetadata metadata,  List<Object> list) {

    PathParameter uriParam = (PathParameter) parameter;
    // A missing map is created. A repeated name replaces the earlier parameter.
    Map<String, PathParameter> uriParamMap = swaggerService.getUriParamMap();
    if (uriParamMap == null) {
        uriParamMap = new HashMap<String, PathParameter>();
    }
    // The map entry is stored even for dynamic connection properties; only the input field is
    // skipped for them.
    uriParamMap.put(uriParam.getName(), uriParam);
    swaggerService.setUriParamMap(uriParamMap);

    // getSwaggerConnectionManager must return a manager here, so withConnectionManager has to run
    // first.
    if (!getSwaggerConnectionManager().isDynamicConnectionProperty(uriParam.getName())) {
      final SwaggerPrimitiveMetaData field = new SwaggerPrimitiveMetaData(
              uriParam.getName(), SwaggerPropertySelectorFactory.getPropertySelector()
                      .get(uriParam.getType()));
      field.setRequired(uriParam.getRequired());
      if (uriParam.getDefaultValue() != null) {
          field.setDefaultValue(String.valueOf(uriParam.getDefaultValue()));
      }
      swaggerService.getInputTypes().add(field);
    }
  }

}
