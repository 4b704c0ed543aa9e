package com.wellato.adapter.swagger.meta;

import com.wellato.adapter.annotations.service.RecordType;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3ObjectMetadata;

/**
 * The Swagger 2.0 object node: the same shape as the OpenAPI 3.0 one.
 */
@RecordType
public class SwaggerObjectMetadata extends OpenApiV3ObjectMetadata implements SwaggerMetadata {

    public SwaggerObjectMetadata(String name) {
        super(name);
    }

    @Override
    public void addElements(Object element) {
        addElementToMetadata(element);
    }
}
