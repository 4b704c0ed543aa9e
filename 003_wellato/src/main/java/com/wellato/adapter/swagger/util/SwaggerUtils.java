/*
 * Static helpers that turn an uploaded Swagger 2.0 or OpenAPI 3 document into parsed models and
 * build request URLs from it. getContent reads the upload as a UTF-8 string. That string is then
 * parsed by one of the two parser libraries, or loaded into a JsonNode by readNode so its version
 * key can be checked. At call time, setUriParamsInUrl and processQueryParams fill path and query
 * parameters from a dynamic connection property, the caller's input map or the parameter's spec
 * default. Both remove each consumed key from the input map. A service URL is built from scheme,
 * host, base path and operation path, and connection properties can override it on a cloned
 * service.
 */
package com.wellato.adapter.swagger.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.adapter.commons.utils.AdapterUtils;
import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.SwaggerConnectionManager;
import com.wellato.adapter.swagger.SwaggerHeader;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.swagger.common.AbstractSwaggerService;

import io.swagger.models.HttpMethod;
import io.swagger.models.Scheme;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.AbstractSerializableParameter;
import io.swagger.models.parameters.PathParameter;
import io.swagger.models.parameters.QueryParameter;
import io.swagger.parser.SwaggerParser;
import io.swagger.util.Json;
import io.swagger.util.Yaml;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class SwaggerUtils {
    private static final Logger LOGGER = Logger.getLogger(SwaggerUtils.class);
    /**
     * Shared Jackson mappers from the swagger util library; readNode uses the JSON one for text
     * starting with a brace and the YAML one otherwise.
     */
    private static final ObjectMapper JSON_MAPPER = Json.mapper();
    private static final ObjectMapper YAML_MAPPER = Yaml.mapper();

    /**
     * Reads the whole stream as UTF-8 and closes it in the finally block whether reading succeeds
     * or fails; a null stream is an error rather than empty content.
     */
    public static String getContent(InputStream stream) throws DataAdapterException {
        if (stream != null) {
            try {
                final String content = IOUtils.toString(stream, StandardCharsets.UTF_8.name());
                // Logs the full document text, so large specs produce equally large debug entries.
                LOGGER.D().debugLog(Logger.T, "Content of swagger file : {}", new Object[] {content});
                return content;
            } catch (IOException e) {
                throw new DataAdapterException("Error occured while reading file", e);
            } finally {
                IOUtils.closeQuietly(stream, null);
            }
        }
        throw new DataAdapterException("Uploaded input file is null");
    }

    /**
     * Parses OpenAPI 3 text and returns only the model held by the parse result; the parser's
     * messages are not inspected here.
     */
    public static OpenAPI getOpenAPI(String content) {
        SwaggerParseResult swaggerParserResult = new OpenAPIV3Parser().readContents(content);
        return swaggerParserResult.getOpenAPI();
    }

    public static Swagger getSwagger(String content) {
        return new SwaggerParser().parse(content);
    }

    /**
     * Uses the operationId when it has non-whitespace text, otherwise the lowercase HTTP method
     * joined directly to the path, e.g. GET with "/pets/{id}" gives "get/pets/{id}" before
     * AdapterUtils replaces special characters.
     */
    public static String getDisplayName(String path, HttpMethod operation, String operationId) {
        String displayName;

        if (StringUtils.isBlank(operationId)) {
            displayName = operation.toString().toLowerCase() + path;
        } else {
            displayName = operationId;
        }
        return AdapterUtils.replaceSpecialCharacters(displayName);
    }

    /**
     * HTTPS is the default. HTTP is chosen only when the spec lists it and not HTTPS.
     */
    public static String getBaseUrl(String hosturl, String basePath, List<Scheme> schemes, String path) {
        // Examples: schemes [HTTP] gives "http"; [HTTP, HTTPS], [HTTPS], an empty list or null all
        // give "https".
        String scheme = Scheme.HTTPS.toValue();
        if (schemes != null && schemes.contains(Scheme.HTTP) && !schemes.contains(Scheme.HTTPS)) {
            scheme = Scheme.HTTP.toValue();
        }
        return createUrl(scheme, hosturl, basePath, path);
    }

    /**
     * Prefixes the host with the scheme and "://", then appends base path and operation path in
     * turn through AdapterUtils.prepareUrl; hosturl must carry no scheme of its own, or the result
     * holds two.
     */
    public static String createUrl(String scheme, String hosturl, String basePath, String path) {
        hosturl = String.format("%s://%s", scheme, hosturl);
        return AdapterUtils.prepareUrl(AdapterUtils.prepareUrl(hosturl, basePath), path);
    }

    /**
     * Returns an empty string when no query parameters are declared; otherwise connectionManager
     * must be non-null. For each declared parameter, in the map's iteration order, a dynamic
     * connection property of the same name supplies the value; otherwise the input value wins over
     * the spec default. Each key is removed from inputMap after use, so later steps no longer see
     * it and the map must be mutable.
     */
    public static String processQueryParams(Map<String, Object> inputMap, Map<String, QueryParameter> serviceQueryParamMap,
            AbstractConnectionManager connectionManager) throws DataAdapterException {
        StringBuilder queryParamString = new StringBuilder();
        if (serviceQueryParamMap != null && !serviceQueryParamMap.isEmpty()) {
            for (Entry<String, QueryParameter> queryParam : serviceQueryParamMap.entrySet()) {
                Object queryParamValue = null;
                if (connectionManager.isDynamicConnectionProperty(queryParam.getKey())) {
                    queryParamValue = connectionManager.getDynamicConnectionProperty(queryParam.getKey());
                } else {
                    queryParamValue = addDefaultValueIfPresent(inputMap, queryParam);
                }
                queryParamString = AdapterUtils.formQueryParamUrl(queryParamString, queryParam.getKey(), queryParamValue);
                inputMap.remove(queryParam.getKey());
            }
        }
        return queryParamString.toString();
    }

    public static String setUriParamsInUrl(Map<String, Object> inputMap, String serviceUrl,
            Map<String, PathParameter> serviceUriParamMap, String actualVersion, AbstractConnectionManager connectionManager)
            throws DataAdapterException {
        if (StringUtils.isNotBlank(actualVersion)) {
            serviceUrl = serviceUrl.replace("{version}", actualVersion);
        }
        if (serviceUriParamMap != null) {
            for (Entry<String, PathParameter> uriParam : serviceUriParamMap.entrySet()) {
                String uriParamValue = null;
                if (connectionManager.isDynamicConnectionProperty(uriParam.getKey())) {
                    // A null default keeps a missing dynamic property null, so the blank check
                    // below rejects it instead of inserting the text "null".
                    uriParamValue = Objects.toString(connectionManager.getDynamicConnectionProperty(uriParam.getKey()), null);
                } else {
                    uriParamValue = addDefaultValueIfPresent(inputMap, uriParam);
                }
                // Every declared path parameter must resolve to non-blank text, whether from the
                // input, a dynamic property or a default.
                if (StringUtils.isBlank(uriParamValue)) {
                    throw new DataAdapterException("Value of " + uriParam.getKey() + " is missing.");
                }
                // String.replace swaps every occurrence of the placeholder, not just the first.
                serviceUrl = serviceUrl.replace("{" + uriParam.getKey() + "}", uriParamValue);
                inputMap.remove(uriParam.getKey());
            }
        }
        return serviceUrl;
    }

    /**
     * Returns null for an absent key or a null value; otherwise the value's String.valueOf text,
     * so the number 5 becomes "5".
     */
    public static String getParamValue(Map<String, Object> inputMap, String queryParam) {
        return inputMap.get(queryParam) != null ? String.valueOf(inputMap.get(queryParam)) : null;
    }

    /**
     * Fails only when a Swagger model is present and has no host; a service without a model
     * passes.
     */
    public static void checkifHostNotNull(SwaggerService serviceDefinition) throws DataAdapterException {
        if (serviceDefinition.getSwagger() != null && serviceDefinition.getSwagger().getHost() == null)
            throw new DataAdapterException("host is null");
    }

    /**
     * When the connection supplies both a host URL and a base path, the service stored under this
     * service's name is cloned and given a URL built from the connection values, so the stored
     * instance is left unchanged. Otherwise the stored service itself is returned. The name must
     * be a key in the swagger map, and in the services path map for the override.
     */
    public static SwaggerService checkConnectionPropertiesForHostAndBasePath(SwaggerConnectionManager connectionProperties,
            SwaggerService swaggerService) throws CloneNotSupportedException {
        if (checkConnectionPropertiesNotNull(connectionProperties)) {
            SwaggerService clonedSwaggerService = (SwaggerService) connectionProperties.getSwaggerMap().get(swaggerService.getServiceName()).clone();
            setUrlByReadingConnectionProperties(clonedSwaggerService, connectionProperties, swaggerService);
            return clonedSwaggerService;
        }
        return connectionProperties.getSwaggerMap().get(swaggerService.getServiceName());
    }

    public static void addGenericAuthorizationHeader(AbstractSwaggerService openApiService) {
        SwaggerUtils.addHeader(openApiService, SwaggerConstants.AUTHORIZATION_HEADER);
    }

    /**
     * Creates a map when the service has none; put replaces any header of the same name, and the
     * map is always set back on the service.
     */
    public static void addHeader(AbstractSwaggerService swaggerService, String header) {
        Map<String, SwaggerHeader> headerMap = swaggerService.getHeaderMap();
        if (headerMap == null) {
            headerMap = new HashMap<>();
        }
        headerMap.put(header, new SwaggerHeader(header));
        swaggerService.setHeaderMap(headerMap);
    }

    /**
     * Parse failures are logged and yield null, which both version readers below accept and turn
     * into null.
     */
    public static JsonNode readNode(String content) {
        try {
            return content.trim().startsWith("{") ? JSON_MAPPER.readTree(content) : YAML_MAPPER.readTree(content);
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "Error occurred while creating JsonNode from the swagger file content", e);
            return null;
        }
    }

    /**
     * Reads the top-level "swagger" key and falls back to "swaggerVersion", the key of Swagger 1.x
     * documents; textValue gives null when the key holds a non-string, such as the number 2.0.
     */
    public static String getSwaggerV2Version(JsonNode node) {
        if (node == null) {
            return null;
        }

        JsonNode version = node.get("swagger");
        if (version != null) {
            return version.textValue();
        }
        version = node.get("swaggerVersion");
        if (version != null) {
            return version.textValue();
        } else {
            LOGGER.E().errorLog(Logger.T, "Swagger version not found.");
            return null;
        }
    }

    /**
     * Reads the top-level "openapi" key; as above, a non-string value gives null.
     */
    public static String getOpenApiV3Version(JsonNode node) {
        if (node == null) {
            return null;
        }
        JsonNode version = node.get("openapi");
        if (version != null) {
            return version.textValue();
        } else {
            LOGGER.E().errorLog(Logger.T, "Open API version not found.");
            return null;
        }
    }

    /**
     * A non-null input value wins; otherwise the spec default as text, otherwise null. Example:
     * "limit" with default 20 gives "20" when the input lacks it, and "5" when the input has
     * limit=5.
     */
    private static String addDefaultValueIfPresent(Map<String, Object> inputMap, Entry<String, ? extends AbstractSerializableParameter<?>> paramMap) {
        String queryParam = paramMap.getKey();
        String queryParamValue = paramMap.getValue().getDefaultValue() != null ? String.valueOf(paramMap.getValue().getDefaultValue()) : null;
        return (inputMap.get(queryParam) != null) ? String.valueOf(inputMap.get(queryParam)) : queryParamValue;
    }

    /**
     * An explicit connection scheme is used as given; otherwise getBaseUrl picks one from the
     * connection's Swagger schemes, which then must be non-null. The operation path is the key of
     * the entry stored for this service name in the services path map.
     */
    private static void setUrlByReadingConnectionProperties(SwaggerService clonedSwaggerService,
            SwaggerConnectionManager connectionProperties, SwaggerService swaggerService) {
        String serviceUrl;
        if (StringUtils.isNotBlank(connectionProperties.getScheme())) {
            serviceUrl = createUrl(connectionProperties.getScheme(), connectionProperties.getHostURL(), connectionProperties.getBasePath(),
                    connectionProperties.getSwaggerServicesPathMap().get(swaggerService.getServiceName()).getKey());
        } else {
            serviceUrl = getBaseUrl(connectionProperties.getHostURL(), connectionProperties.getBasePath(),
                    connectionProperties.getSwagger().getSchemes(), connectionProperties.getSwaggerServicesPathMap().get
                              (swaggerService.getServiceName()).getKey());
        }
        clonedSwaggerService.setUrl(serviceUrl);
    }

    /**
     * True only when both base path and host URL are non-blank; the scheme is not required.
     */
    private static boolean checkConnectionPropertiesNotNull(SwaggerConnectionManager connectionProperties) {
        return (StringUtils.isNotBlank(connectionProperties.getBasePath()) && StringUtils.isNotBlank(connectionProperties.getHostURL()));
    }

    private SwaggerUtils() {
    }
}
