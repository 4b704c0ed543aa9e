/*
 * Builds array metadata for a Swagger array property and fills it from the item definition,
 * recursing through SwaggerMetadataHelper for referenced schemas and inline objects.
 */
package com.wellato.adapter.swagger.schemaProperty;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerArrayMetadata;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;
import com.wellato.adapter.swagger.meta.SwaggerMetadataHelper;

import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.ObjectProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;

import java.util.List;

public class SwaggerArrayProperty implements SchemaProperty {
    private final String name;

    public SwaggerArrayProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void processSchemaProperty(SwaggerService swaggerPath, Property property, String key,
                                      SwaggerMetadata metadata, List<Object> inOutList, String parentSchema) throws DataAdapterException {

        // The cast needs an ArrayProperty; any other Property type throws ClassCastException here.
        ArrayProperty arrayProperty = (ArrayProperty) property;
        SwaggerArrayMetadata array = new SwaggerArrayMetadata(key);
        // The array is attached before its items are processed, so it is already in place in the
        // parent or top-level list when children are added to it.
        if (metadata != null) {
            metadata.addElements(array);
        } else {
            inOutList.add(array);
        }

        Property itemProperty = arrayProperty.getItems();
        // Only referenced or inline-object items add children; items such as strings or numbers
        // leave the array metadata empty.
        if (itemProperty instanceof RefProperty) {
            RefProperty refProperty = (RefProperty) itemProperty;
            // The check runs on the referenced name before processSchema expands it, while the
            // inline-object branch below passes parentSchema on instead.
            SwaggerMetadataHelper.throwExceptionIfSelfReferencingPresent(parentSchema, refProperty.getSimpleRef());
            SwaggerMetadataHelper.processSchema(refProperty.getSimpleRef(), swaggerPath, array, inOutList);
        } else if (itemProperty instanceof ObjectProperty) {
            SwaggerMetadataHelper.processProperties(parentSchema, swaggerPath, array, inOutList, ((ObjectProperty) itemProperty).getProperties());
        }
    }
}
