package com.wellato.adapter.openapi.v3.meta;

import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.swagger.meta.SwaggerPrimitiveMetaData;

/**
 * A leaf field of an OpenAPI 3.0 service; the same shape as the Swagger 2.0 one.
 */
public class OpenApiV3PrimitiveMetadata extends SwaggerPrimitiveMetaData {

    public OpenApiV3PrimitiveMetadata(String name, FieldType fieldType) {
        super(name, fieldType);
    }
}
