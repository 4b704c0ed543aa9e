/*
 * Builds object metadata for an inline Swagger object property and hands its nested properties to
 * SwaggerMetadataHelper, which adds them under the new node.
 */
package com.wellato.adapter.swagger.schemaProperty;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;
import com.wellato.adapter.swagger.meta.SwaggerMetadataHelper;
import com.wellato.adapter.swagger.meta.SwaggerObjectMetadata;

import io.swagger.models.properties.ObjectProperty;
import io.swagger.models.properties.Property;

import java.util.List;

public class SwaggerObjectProperty implements SchemaProperty

{
    private final String name;

    public SwaggerObjectProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void processSchemaProperty(SwaggerService swaggerPath, Property property, String key,
                                      SwaggerMetadata metadata, List<Object> inOutList, String parentSchema) throws DataAdapterException {
        // Any Property that is not an ObjectProperty is skipped silently and adds nothing, unlike
        // the array handler, which casts unconditionally.
        if (property instanceof ObjectProperty) {
            SwaggerObjectMetadata object = new SwaggerObjectMetadata(key);
            if (metadata != null) {
                metadata.addElements(object);
            } else {
                inOutList.add(object);
            }

            // Runs after the node is attached, so nested children land under a node already
            // reachable from the parent or the top-level list.
            SwaggerMetadataHelper.processProperties(parentSchema, swaggerPath, object, inOutList, ((ObjectProperty) property).getProperties());
        }
    }
}
