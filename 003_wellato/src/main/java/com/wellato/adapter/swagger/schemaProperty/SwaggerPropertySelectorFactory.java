/*
 * Static helpers that pick a SchemaProperty handler from a Swagger type name and map scalar type
 * names to FieldType values.
 */
package com.wellato.adapter.swagger.schemaProperty;

import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.swagger.util.SwaggerConstants;

import java.util.HashMap;
import java.util.Map;

public final class SwaggerPropertySelectorFactory {
    private SwaggerPropertySelectorFactory() {

    }

    /**
     * Each call builds and returns a new HashMap, so a caller changing it affects no other caller.
     */
    public static Map<String, FieldType> getPropertySelector() {
        return initializePropertySelector();
    }

    public static SchemaProperty getSchemaProperty(String propertyType, String key) {
        // Exact, case-sensitive matches on "array", "object" and "ref"; anything else, including
        // null, falls through to the primitive handler.
        if (SwaggerConstants.ARRAY.equals(propertyType)) return new SwaggerArrayProperty(key);
        else if (SwaggerConstants.OBJECT.equals(propertyType)) return new SwaggerObjectProperty(key);
        else if (SwaggerConstants.REF.equals(propertyType)) return new SwaggerRefProperty(key);
        return new SwaggerPrimitveProperty(key);
    }

    private static Map<String, FieldType> initializePropertySelector() {
        Map<String, FieldType> map = new HashMap<>();
        map.put("string", FieldType.STRING);
        map.put("boolean", FieldType.BOOLEAN);
        map.put("integer", FieldType.INT);
        map.put("double", FieldType.DOUBLE);
        map.put("long", FieldType.LONG);
        map.put("number", FieldType.DOUBLE);
        return map;
    }

}
