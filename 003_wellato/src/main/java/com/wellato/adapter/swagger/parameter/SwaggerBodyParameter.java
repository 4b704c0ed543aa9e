/*
 * Turns a body parameter's schema into a definition name and passes it to
 * SwaggerMetadataHelper.processSchema. That method looks the name up in the Swagger definitions
 * and walks its properties into the supplied list.
 */
package com.wellato.adapter.swagger.parameter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;
import com.wellato.adapter.swagger.meta.SwaggerMetadataHelper;
import com.wellato.adapter.swagger.util.SwaggerConstants;

import io.swagger.models.ArrayModel;
import io.swagger.models.Model;
import io.swagger.models.RefModel;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;

import java.util.List;

public class SwaggerBodyParameter extends SwaggerParameter {

  @Override
  public void addParameter(Parameter parameter, SwaggerService swaggerPath, SwaggerMetadata metadata, List<Object> list) throws DataAdapterException {
    // Input field
    Model model = ((BodyParameter) parameter).getSchema();
    if (model != null) {
        String modelName = null;
        // A $ref schema gives its simple name, so a reference to the Pet definition yields "Pet".
        if (model instanceof RefModel) {
            modelName = ((RefModel) model).getSimpleRef();
        } else if (model instanceof ArrayModel) {
            Property property = ((ArrayModel) model).getItems();
            // An array gets a name only when its items are a reference. Any other item type leaves
            // the name null, and processSchema skips a blank name.
            if (SwaggerConstants.REF.equals(property.getType())) {
                modelName = ((RefProperty) property).getSimpleRef();
            }
        } else {
            // An inline schema is looked up in the definitions by its title. Without a title
            // nothing is added.
            modelName = model.getTitle();
        }
        SwaggerMetadataHelper.processSchema(modelName, swaggerPath, metadata, list);
    }
  }

}
