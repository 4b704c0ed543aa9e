/*
 * Handles object schemas while building metadata: it skips map, binary, byte-array and file
 * schemas, otherwise adds an object entry named by the key and, when the schema has properties or
 * a reference, resolves the reference and lets the helper fill that entry. Objects without either
 * are kept as empty entries.
 */
package com.wellato.adapter.openapi.v3.schema;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3Metadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3MetadataHelper;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3ObjectMetadata;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.ByteArraySchema;
import io.swagger.v3.oas.models.media.FileSchema;
import io.swagger.v3.oas.models.media.MapSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;

public class OpenApiV3ObjectSchema implements OpenApiV3Schema {

    private static final Logger LOGGER = Logger.getLogger(OpenApiV3ObjectSchema.class);
    private final String name;

    public OpenApiV3ObjectSchema(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void processSchema(OpenApiV3Service service, Schema<?> schema, String key, OpenApiV3Metadata metadata, List<Object> inOutList,
        String parentSchemaName) throws DataAdapterException {
        // Unsupported schemas return before anything is added, so they leave no entry at all in
        // the metadata or list.
        if (isNonSupportedOpenApiV3Schemas(schema)) {
            LOGGER.I().infoLog(Logger.T, "Non supported schema found. Not processing. Schema Class: {}", schema.getClass().getName());
            return;
        }
        // The entry is added before properties are checked, so an object with no properties still
        // appears as a named, empty entry.
        OpenApiV3ObjectMetadata object = new OpenApiV3ObjectMetadata(key);
        if (metadata != null) {
            metadata.addElementToMetadata(object);
        } else {
            inOutList.add(object);
        }
        if (schema.getProperties() != null || schema.get$ref() != null) {
            LOGGER.D().debugLog(Logger.T, "Populated metadata with : {}", object.getName());
            // Following the reference first means a $ref-only schema is filled from the referenced
            // definition, and that definition's name becomes the parent name for nested
            // processing.
            Schema<?> lastReferencedSchema = OpenApiV3MetadataHelper.getReferencedSchemas(schema, parentSchemaName, service);
            OpenApiV3MetadataHelper.checkForPropertiesAndProcessSchema(lastReferencedSchema, service, lastReferencedSchema.getName(), object,
                inOutList);
        } else {
            LOGGER.I().infoLog(Logger.T, "Empty object schema definition present. Won't parse further. Key = {}", key);
        }
    }

    /**
     * The selector factory sends map, binary, byte-array and file schemas here as a fallback,
     * since none of them is treated as primitive, so this check is what keeps them out of the
     * metadata.
     */
    private static boolean isNonSupportedOpenApiV3Schemas(Schema<?> schema) {
        boolean isBinarySchema = schema instanceof BinarySchema || schema instanceof ByteArraySchema || schema instanceof FileSchema;
        return schema instanceof MapSchema || isBinarySchema;
    }
}
