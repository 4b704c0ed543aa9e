/*
 * Turns a service's field tree and header map into compact text, so the adapter tests can compare
 * whole structures in one string assertion. Nested objects and arrays recurse through of, and
 * headers are sorted by name so the expected text does not depend on map order.
 */
package com.wellato.adapter;

import com.wellato.adapter.openapi.v3.meta.OpenApiV3ArrayMetadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3Metadata;
import com.wellato.adapter.swagger.meta.SwaggerPrimitiveMetaData;
import com.wellato.swagger.common.AbstractSwaggerService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Writes a service's fields and headers as short text for the adapter tests: name:TYPE, ! when
 * required, =default; objects as name{...}, arrays as name[...].
 */
public final class Fields {

    private Fields() {
    }

    public static String of(List<Object> fields) {
        return fields.stream().map(Fields::field).collect(Collectors.joining(", "));
    }

    private static String field(Object field) {
        if (field instanceof SwaggerPrimitiveMetaData) {
            SwaggerPrimitiveMetaData primitive = (SwaggerPrimitiveMetaData) field;
            // Only Boolean.TRUE adds the mark, so a required flag that is null or false prints
            // nothing; e.g. a required INT petId prints as petId:INT!.
            return primitive.getName() + ":" + primitive.getFieldType() + (Boolean.TRUE.equals(primitive.getRequired()) ? "!" : "")
                    + (primitive.getDefaultValue() == null ? "" : "=" + primitive.getDefaultValue());
        }
        // Anything that is not a primitive is cast straight to the OpenAPI node type, so a field
        // of any other type throws ClassCastException here.
        OpenApiV3Metadata node = (OpenApiV3Metadata) field;
        boolean array = node instanceof OpenApiV3ArrayMetadata;
        return node.getName() + (array ? "[" : "{") + of(node.getElements()) + (array ? "]" : "}");
    }

    /** The header map as name=default, sorted by name. */
    public static String headers(AbstractSwaggerService service) {
        // A TreeMap sorts by header name, giving a fixed text such as {Accept=application/json,
        // Authorization=null}.
        Map<String, String> headers = new TreeMap<>();
        service.getHeaderMap().forEach((name, header) -> headers.put(name, header.getDefaultValue()));
        return headers.toString();
    }
}
