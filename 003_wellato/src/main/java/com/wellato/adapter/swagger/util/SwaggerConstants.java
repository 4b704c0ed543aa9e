/*
 * String constants for Swagger type names, HTTP status, security scheme and parameter-location
 * values, and the wildcard media type.
 */
package com.wellato.adapter.swagger.util;

public final class SwaggerConstants {
    public static final String STATUS_200 = "200";
    /**
     * These three are the exact, case-sensitive type names SwaggerPropertySelectorFactory compares
     * to choose an array, object or reference handler.
     */
    public static final String ARRAY = "array";
    public static final String OBJECT = "object";
    public static final String REF = "ref";
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String API_KEY = "apiKey";
    public static final String OAUTH2 = "oauth2";
    public static final String HTTP_SCHEME_BASIC_AUTH = "basic";
    public static final String HTTP_SCHEME_BEARER = "bearer";
    public static final String SECURITY_SCHEME_HTTP = "http";
    public static final String OPEN_ID_CONNECT = "openIdConnect";
    public static final String IN_TYPE_QUERY = "query";
    public static final String IN_TYPE_HEADER = "header";
    public static final String IN_TYPE_COOKIE = "cookie";
    public static final String OPENAPI_WILDCARD = "*/*";

    private SwaggerConstants() {
    }
}
