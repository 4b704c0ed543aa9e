/*
 * Turns an operation's request body into metadata by taking its content and handing it to the
 * shared metadata helper, which fills the given metadata or list.
 */
package com.wellato.adapter.openapi.v3.parameter;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3ConnectionManager;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3Metadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3MetadataHelper;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.parameters.RequestBody;

import java.util.List;

public class OpenApiV3RequestBody {

    private static final Logger LOGGER = Logger.getLogger(OpenApiV3RequestBody.class);

    /** The swagger V3 OAS connection manager. */
    private OpenApiV3ConnectionManager openApiV3ConnectionManager;

    public OpenApiV3ConnectionManager getSwaggerConnectionManager() {
        return openApiV3ConnectionManager;
    }

    /**
     * Fluent setter returning this so configuration can be chained at construction.
     */
    public OpenApiV3RequestBody withConnectionManager(OpenApiV3ConnectionManager swaggerV3OASConnectionMgr) {
        this.openApiV3ConnectionManager = swaggerV3OASConnectionMgr;
        return this;
    }

    /**
     * Does no parsing itself: the content object, service, parent metadata and output list go
     * unchanged to the helper, so whatever it builds lands in the metadata or list the caller
     * supplies.
     */
    public void addParameter(RequestBody requestBody, OpenApiV3Service swaggerService, OpenApiV3Metadata metadata, List<Object> list)
        throws DataAdapterException {
        Content content = requestBody.getContent();
        LOGGER.D().debugLog(Logger.T, "Parsed content from Request Body : {}", content.toString());
        OpenApiV3MetadataHelper.processContentObject(content, swaggerService, metadata, list);
    }
}
