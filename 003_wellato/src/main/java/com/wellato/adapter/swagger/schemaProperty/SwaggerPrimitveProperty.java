/*
 * Turns a scalar Swagger property into primitive metadata carrying a FieldType and the required
 * flag, attached to the parent or the top-level list.
 */
package com.wellato.adapter.swagger.schemaProperty;

import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;
import com.wellato.adapter.swagger.meta.SwaggerPrimitiveMetaData;

import io.swagger.models.properties.Property;

import java.util.List;

public class SwaggerPrimitveProperty implements SchemaProperty {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SwaggerPrimitveProperty(String key) {
        this.name = key;
    }

    @Override
    public void processSchemaProperty(SwaggerService swaggerPath, Property property, String key,
                                      SwaggerMetadata metadata, List<Object> inOutList, String parentSchema) {
        // With a null key nothing is created or added.
        if (key != null) {
            // The type string is looked up in a freshly built map; for example "number" gives
            // DOUBLE, while a type absent from the map, such as "file", gives a null FieldType.
            SwaggerPrimitiveMetaData primitive = new SwaggerPrimitiveMetaData(key, SwaggerPropertySelectorFactory
                    .getPropertySelector().get(property.getType()));
            primitive.setRequired(property.getRequired());
            if (metadata != null) {
                metadata.addElements(primitive);
            } else {
                inOutList.add(primitive);
            }
        }
    }
}
