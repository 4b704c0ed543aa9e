/*
 * Maps a parameter's location to a new handler instance, creating a fresh one on each call.
 */
package com.wellato.adapter.swagger.parameter;

import com.wellato.adapter.swagger.util.SwaggerConstants;

import io.swagger.models.parameters.Parameter;

public final class SwaggerParameterSelectorFactory {

    private SwaggerParameterSelectorFactory() {
        // to hide default constructor
    }

    /**
     * Compares the in value exactly, with case, in this order: header, path, query, body,
     * formData. Header and query are compared against constants.
     */
    public static SwaggerParameter addParamterToList(Parameter parameter) {
    
       if (SwaggerConstants.IN_TYPE_HEADER.equals(parameter.getIn())) {
           return new SwaggerHeaderParamater();
         } else if ("path".equals(parameter.getIn())) {
           return new SwaggerPathParameter();
         } else if (SwaggerConstants.IN_TYPE_QUERY.equals(parameter.getIn())) {
           return new SwaggerQueryParameter();
         } else if ("body".equals(parameter.getIn())) {
           return new SwaggerBodyParameter();
         } else if ("formData".equals(parameter.getIn())) {
           return new SwaggerFormDataParameter();
         }else {
          // Any other location, or a null one, gives null, and getInputFields skips that
          // parameter.
          return null;
        }
    }
}
