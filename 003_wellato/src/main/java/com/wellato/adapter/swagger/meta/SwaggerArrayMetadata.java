package com.wellato.adapter.swagger.meta;

import com.wellato.adapter.annotations.service.DatasetType;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3ArrayMetadata;

/**
 * The Swagger 2.0 array node: the same shape as the OpenAPI 3.0 one.
 */
@DatasetType
public class SwaggerArrayMetadata extends OpenApiV3ArrayMetadata implements SwaggerMetadata {

    public SwaggerArrayMetadata(String name) {
        super(name);
    }

    @Override
    public void addElements(Object element) {
        addElementToMetadata(element);
    }
}
