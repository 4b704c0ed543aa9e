/*
 * Turns a primitive schema into a typed field entry, using the shared type map to translate the
 * schema's type string and placing the entry under the parent or in the top-level list. Nothing is
 * produced when there is no key.
 */
package com.wellato.adapter.openapi.v3.schema;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3Metadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3PrimitiveMetadata;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.v3.oas.models.media.Schema;

import java.util.List;
import java.util.Map;

public class OpenApiV3PrimitiveSchema implements OpenApiV3Schema {

    private static final Logger LOGGER = Logger.getLogger(OpenApiV3PrimitiveSchema.class);
    private final String primitiveType;
    private final String name;

    public OpenApiV3PrimitiveSchema(String name, String primitiveType) {
        this.name = name;
        this.primitiveType = primitiveType;
    }

    public String getName() {
        return this.name;
    }

    public String getPrimitiveType() {
        return this.primitiveType;
    }

    @Override
    public void processSchema(OpenApiV3Service service, Schema<?> schema, String key, OpenApiV3Metadata metadata, List<Object> inOutList,
        String parentSchemaName) throws DataAdapterException {
        // The map holds only four type strings, so any other type string gives a null field type
        // from the lookup.
        Map<String, FieldType> propertySelector = OpenApiV3SchemaSelectorFactory.getPropertySelector();
        // A null key adds nothing, for example an unnamed primitive schema reached directly.
        if (key != null) {
            // Example: a schema of type "integer" under key "age" yields a field "age" of type
            // INT.
            OpenApiV3PrimitiveMetadata primitive = new OpenApiV3PrimitiveMetadata(key, propertySelector.get(schema.getType()));
            if (metadata != null) {
                metadata.addElementToMetadata(primitive);
            } else {
                inOutList.add(primitive);
            }
            LOGGER.D().debugLog(Logger.T, "Populated primitive metadata : {}", primitive.getName());
        }
    }
}
