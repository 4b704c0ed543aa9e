/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.custom;

import com.wellato.adapter.exception.DataAdapterException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class HttpRequestSelectorFactory {

    private static final List<String> METHODS = Arrays.asList("get", "post", "put", "patch", "delete", "head", "options");

    private HttpRequestSelectorFactory() {
    }

    /**
     * The JSON request processor for the given HTTP method, such as "get" or "post".
     */
    public static HttpJsonRequestProcessor getRequestType(Map<String, Object> inputMap, String method)
            throws DataAdapterException {
        if (method == null || !METHODS.contains(method.toLowerCase())) {
            throw new DataAdapterException("Unsupported HTTP method: " + method);
        }
        return new HttpJsonRequestProcessor(method.toLowerCase());
    }
}
