/*
 * Turns a formData parameter into a primitive input field on the service, unless the connection
 * manager treats its name as a dynamic connection property.
 */
package com.wellato.adapter.swagger.parameter;

import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;
import com.wellato.adapter.swagger.meta.SwaggerPrimitiveMetaData;
import com.wellato.adapter.swagger.schemaProperty.SwaggerPropertySelectorFactory;

import io.swagger.models.parameters.FormParameter;
import io.swagger.models.parameters.Parameter;

import java.util.List;

public class SwaggerFormDataParameter extends SwaggerParameter {

  @Override
  public void addParameter(Parameter parameter, SwaggerService swaggerService, SwaggerMetadata metadata, List<Object> list) {

    FormParameter formParam = (FormParameter) parameter;
    // The connection manager must already be set through withConnectionManager; getInputFields
    // sets it before calling addParameter.
    if (!getSwaggerConnectionManager().isDynamicConnectionProperty(formParam.getName())) {
          // The field type is looked up in the property selector map by the parameter's declared
          // type.
          final SwaggerPrimitiveMetaData field = new SwaggerPrimitiveMetaData(
                  formParam.getName(), SwaggerPropertySelectorFactory.getPropertySelector()
                          .get(formParam.getType()));
          field.setRequired(formParam.getRequired());

          if (formParam.getDefaultValue() != null) {
              // A default of any type is stored as text, so 5 becomes "5".
              field.setDefaultValue(String
                      .valueOf(formParam.getDefaultValue()));
          }
          // The field goes on the service's own input types, not on the list argument.
          swaggerService.getInputTypes().add(field);
    }
  }

}
