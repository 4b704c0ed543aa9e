/*
 * Contract for the array, object, reference and primitive handlers, each turning one Swagger
 * Property into metadata attached to the parent metadata or, when that is null, to the top-level
 * list.
 */
package com.wellato.adapter.swagger.schemaProperty;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;

import io.swagger.models.properties.Property;

import java.util.List;

public interface SchemaProperty {
    void processSchemaProperty(SwaggerService swaggerPath, Property property, String key, SwaggerMetadata metadata,
                               List<Object> inOutList, String parentSchema) throws DataAdapterException;

}
