/*
 * Handles array schemas while building metadata: it either creates a named array entry or reuses
 * an enclosing array entry, then resolves the item schema through references and lets the helper
 * process the items into that entry. Arrays without items are rejected with an exception.
 */
package com.wellato.adapter.openapi.v3.schema;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3ArrayMetadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3Metadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3MetadataHelper;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;

public class OpenApiV3ArraySchema implements OpenApiV3Schema {

    private static final Logger LOGGER = Logger.getLogger(OpenApiV3ArraySchema.class);
    private final String name;

    public OpenApiV3ArraySchema(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void processSchema(OpenApiV3Service service, Schema<?> schema, String key, OpenApiV3Metadata metadata, List<Object> inOutList,
        String parentSchemaName) throws DataAdapterException {
        // With a key, a new array entry named by the key is attached to the parent or the
        // top-level list; with no key, an enclosing array entry is reused; otherwise array stays
        // null and items are processed against null.
        OpenApiV3ArrayMetadata array = null;
        if (key != null) {
            array = new OpenApiV3ArrayMetadata(key);
            populateMeta(array, metadata, inOutList);
        } else if (metadata instanceof OpenApiV3ArrayMetadata) {
            array = (OpenApiV3ArrayMetadata) metadata;
        }
        // The cast holds because the selector factory only returns this handler for ArraySchema
        // instances.
        Schema<?> arraySchemaItems = ((ArraySchema) schema).getItems();
        if (arraySchemaItems != null) {
            processArraySchemaItems(arraySchemaItems, service, array, inOutList, parentSchemaName);
        } else {
            throw new DataAdapterException("Empty array schema definition present. Unable to parse.");
        }
    }

    /**
     * References are followed first so the helper always works on the concrete item schema, with
     * the enclosing schema name passed through for resolution.
     */
    private static void processArraySchemaItems(Schema<?> arraySchemaItems, OpenApiV3Service service, OpenApiV3Metadata array,
        List<Object> inOutList, String parentSchemaName) throws DataAdapterException {
        Schema<?> lastReferencedSchema = OpenApiV3MetadataHelper.getReferencedSchemas(arraySchemaItems, parentSchemaName, service);
        OpenApiV3MetadataHelper.checkForPropertiesAndProcessSchema(lastReferencedSchema, service, parentSchemaName, array, inOutList);
    }

    /**
     * Nests the entry under the parent when one exists, otherwise places it at the top level of
     * the output list.
     */
    private static void populateMeta(OpenApiV3ArrayMetadata array, OpenApiV3Metadata metadata, List<Object> inOutList) {
        if (metadata != null) {
            metadata.addElementToMetadata(array);
        } else {
            inOutList.add(array);
        }
        LOGGER.D().debugLog(Logger.T, "Populated metadata with : {}", array.getName());
    }
}
