/*
 * Chooses the handler for a schema by its model class and holds the map from OpenAPI type strings
 * to field types. Handlers obtained here are fed each schema, and the primitive handler reads the
 * same map to type its fields.
 */
package com.wellato.adapter.openapi.v3.schema;

import com.wellato.adapter.metadata.model.FieldType;

import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.BooleanSchema;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.DateSchema;
import io.swagger.v3.oas.models.media.DateTimeSchema;
import io.swagger.v3.oas.models.media.EmailSchema;
import io.swagger.v3.oas.models.media.IntegerSchema;
import io.swagger.v3.oas.models.media.NumberSchema;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.PasswordSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.media.UUIDSchema;

import java.util.HashMap;
import java.util.Map;

public final class OpenApiV3SchemaSelectorFactory {

    /**
     * Built once when the class loads and shared by every caller; the getter returns this same
     * HashMap, so any change made through it is seen everywhere.
     */
    private static final Map<String, FieldType> DATA_TYPE_MAP = initializeMap();

    private OpenApiV3SchemaSelectorFactory() {}

    public static Map<String, FieldType> getPropertySelector() {
        return DATA_TYPE_MAP;
    }

    /**
     * Order matters: composed schemas are recognised first, then arrays, objects and primitive
     * subtypes. Anything else, such as a plain Schema carrying properties or a map schema, falls
     * back to the object handler, which processes the former and skips the latter.
     */
    public static OpenApiV3Schema getSchema(String key, Schema<?> schema) {
        if (schema instanceof ComposedSchema) {
            return new OpenApiV3ComposedSchema();
        }
        if (schema instanceof ArraySchema) {
            return new OpenApiV3ArraySchema(key);
        }
        if (schema instanceof ObjectSchema) {
            return new OpenApiV3ObjectSchema(key);
        }
        if (isSchemaOpenApiPrimitiveType(schema)) {
            return new OpenApiV3PrimitiveSchema(key, schema.getType());
        }
        return new OpenApiV3ObjectSchema(key);
    }

    /**
     * Only the four JSON type names are mapped; date, date-time, password, UUID and email schemas
     * carry the type "string" in the swagger models and so resolve to STRING.
     */
    private static Map<String, FieldType> initializeMap() {
        Map<String, FieldType> map = new HashMap<>();
        map.put("string", FieldType.STRING);
        map.put("boolean", FieldType.BOOLEAN);
        map.put("integer", FieldType.INT);
        map.put("number", FieldType.DOUBLE);
        return map;
    }

    /**
     * Decides by model class only, not by the type string, so a plain Schema whose type is
     * "string" is not treated as primitive here and goes to the object fallback.
     */
    private static boolean isSchemaOpenApiPrimitiveType(Schema<?> schema) {
        return schema instanceof StringSchema
            || schema instanceof NumberSchema
            || schema instanceof BooleanSchema
            || schema instanceof IntegerSchema
            || schema instanceof DateTimeSchema
            || schema instanceof DateSchema
            || schema instanceof PasswordSchema
            || schema instanceof UUIDSchema
            || schema instanceof EmailSchema;
    }
}
