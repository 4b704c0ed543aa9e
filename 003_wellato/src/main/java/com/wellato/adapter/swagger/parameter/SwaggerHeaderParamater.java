/*
 * Records a header parameter as a SwaggerHeader in the service's header map, keyed by the header
 * name. Any declared default is kept as a string.
 */
package com.wellato.adapter.swagger.parameter;

import com.wellato.adapter.swagger.SwaggerHeader;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;

import io.swagger.models.parameters.HeaderParameter;
import io.swagger.models.parameters.Parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwaggerHeaderParamater extends SwaggerParameter {
  
  @Override
  public void addParameter(Parameter parameter, SwaggerService swaggerPath, SwaggerMetadata metadata, List<Object> list) {
    HeaderParameter headerParam = (HeaderParameter) parameter;
    SwaggerHeader header = new SwaggerHeader(headerParam.getName());
   
    if (headerParam.getDefaultValue() != null) {
        header.setDefaultValue(String.valueOf(headerParam.getDefaultValue()));
    }
    Map<String, SwaggerHeader> headerMap = swaggerPath.getHeaderMap();
    // A null map is replaced by a new one so the first header can be stored. An existing map is
    // updated in place.
    if (headerMap == null) {
        headerMap = new HashMap<>();
    }
    // A header with the same name already in the map, such as Content-Type, is replaced.
    headerMap.put(headerParam.getName(), header);
    swaggerPath.setHeaderMap(headerMap);
  }

}
