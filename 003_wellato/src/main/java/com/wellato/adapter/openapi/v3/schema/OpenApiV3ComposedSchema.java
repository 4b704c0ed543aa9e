/*
 * Expands allOf, anyOf or oneOf schemas into their member schemas and processes each member in
 * turn. Members are resolved through references first. When a key is given, each member is wrapped
 * in a new object or array entry named by the key, or handed on as a keyed primitive; without a
 * key, each member's contents go straight into the supplied metadata, so the members' properties
 * are merged into one entry.
 */
package com.wellato.adapter.openapi.v3.schema;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3ArrayMetadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3Metadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3MetadataHelper;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3ObjectMetadata;

import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OpenApiV3ComposedSchema implements OpenApiV3Schema {

    @Override
    public void processSchema(OpenApiV3Service service, Schema<?> schema, String key, OpenApiV3Metadata metadata, List<Object> inOutList,
        String parentSchemaName) throws DataAdapterException {
        ComposedSchema composedSchema = (ComposedSchema) schema;

        // Raw Schema list because the composed model's lists are not typed with a wildcard.
        List<Schema> composedList = new ArrayList<>();
        parseComposedSchema(composedSchema, composedList);
        processEachSchemaFromList(composedList, key, metadata, inOutList, service, parentSchemaName);
    }

    /**
     * Only one composition list is used, checked in the order allOf, anyOf, oneOf; a schema
     * defining both allOf and oneOf contributes only its allOf members. A schema with none of the
     * three throws.
     */
    private void parseComposedSchema(ComposedSchema composedSchema, List<Schema> composedList) throws DataAdapterException {
        if (composedSchema.getAllOf() != null) {
            composedList.addAll(composedSchema.getAllOf());
        } else if (composedSchema.getAnyOf() != null) {
            composedList.addAll(composedSchema.getAnyOf());
        } else if (composedSchema.getOneOf() != null) {
            composedList.addAll(composedSchema.getOneOf());
        } else {
            throw new DataAdapterException("Invalid/Empty composed schema defined.");
        }
    }

    /**
     * Each member is processed independently, so with a key and two object members under allOf,
     * two separate entries named by the key are added to the same parent.
     */
    private void processEachSchemaFromList(List<Schema> composedList, String key, OpenApiV3Metadata metadata, List<Object> inOutList,
        OpenApiV3Service service, String parentSchemaName) throws DataAdapterException {
        for (Schema<?> schemaFromList : composedList) {
            Schema<?> lastReferencedSchema = OpenApiV3MetadataHelper.getReferencedSchemas(schemaFromList, parentSchemaName, service);
            if (StringUtils.isNotBlank(key)) {
                addIntoMetaAndProcess(lastReferencedSchema, service, key, metadata, inOutList);
            } else {
                // Without a key, the member's own name becomes the parent schema name passed on
                // for reference resolution.
                OpenApiV3MetadataHelper.checkForPropertiesAndProcessSchema(lastReferencedSchema, service, lastReferencedSchema.getName(),
                    metadata, inOutList);
            }
        }
    }

    /**
     * Returns null only for a blank key; on the path from addIntoMetaAndProcess the key is already
     * known to be non-blank, so a new entry is always created there.
     */
    private OpenApiV3Metadata addToObjectMeta(String key, OpenApiV3Metadata metadata, List<Object> inOutList) {
        OpenApiV3ObjectMetadata object = null;
        if (StringUtils.isNotBlank(key)) {
            object = new OpenApiV3ObjectMetadata(key);
            if (metadata != null) {
                metadata.addElementToMetadata(object);
            } else {
                inOutList.add(object);
            }
        }
        return object;
    }

    /**
     * Same placement rule as addToObjectMeta: nested under the parent when present, otherwise
     * added to the top-level list.
     */
    private OpenApiV3Metadata addToArrayMeta(String key, OpenApiV3Metadata metadata, List<Object> inOutList) {
        OpenApiV3ArrayMetadata array = null;
        if (StringUtils.isNotBlank(key)) {
            array = new OpenApiV3ArrayMetadata(key);
            if (metadata != null) {
                metadata.addElementToMetadata(array);
            } else {
                inOutList.add(array);
            }
        }
        return array;
    }

    /**
     * A member counts as an object when it is an ObjectSchema or simply has properties, so a plain
     * schema with properties still gets an object entry; arrays get an array entry and are
     * processed with a null parent name; anything else is processed directly into the parent with
     * the key passed as the name.
     */
    private void addIntoMetaAndProcess(Schema<?> lastReferencedSchema, OpenApiV3Service service, String key, OpenApiV3Metadata metadata,
        List<Object> inOutList) throws DataAdapterException {
        if (lastReferencedSchema instanceof ObjectSchema || lastReferencedSchema.getProperties() != null) {
            OpenApiV3Metadata objectMeta = addToObjectMeta(key, metadata, inOutList);
            OpenApiV3MetadataHelper.checkForPropertiesAndProcessSchema(lastReferencedSchema, service, lastReferencedSchema.getName(),
                objectMeta, inOutList);
        } else if (lastReferencedSchema instanceof ArraySchema) {
            OpenApiV3Metadata arrayMeta = addToArrayMeta(key, metadata, inOutList);
            OpenApiV3MetadataHelper.checkForPropertiesAndProcessSchema(lastReferencedSchema, service, null, arrayMeta, inOutList);
        } else {
            OpenApiV3MetadataHelper.checkForPropertiesAndProcessSchema(lastReferencedSchema, service, key, metadata, inOutList);
        }
    }
}
