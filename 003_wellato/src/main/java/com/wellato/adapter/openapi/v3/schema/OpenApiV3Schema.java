/*
 * Contract shared by the array, composed, object and primitive handlers for turning one schema
 * into entries under a parent metadata or the top-level list.
 */
package com.wellato.adapter.openapi.v3.schema;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3Metadata;

import io.swagger.v3.oas.models.media.Schema;

import java.util.List;

public interface OpenApiV3Schema {

    void processSchema(OpenApiV3Service service, Schema<?> schema, String key, OpenApiV3Metadata metadata, List<Object> inOutList,
        String parentSchemaName) throws DataAdapterException;
}
