/*
 * Static helpers that turn parts of an OpenAPI 3 model into what a request needs: display names,
 * schema lookups, parameter wrappers, server URLs and MIME-type headers. At invoke time,
 * checkConnectionPropertiesForServerUrl picks or clones the service so that a configured server
 * URL can override the one from the definition. processQueryParams and setUriParamsInUrl then take
 * each declared parameter from dynamic connection properties or the input map, and remove it from
 * that map. The header helpers only write into the map the caller passes in. No state is kept
 * apart from the fixed parameter-type table.
 */
package com.wellato.adapter.openapi.v3.utils;

import com.wellato.adapter.commons.utils.AdapterUtils;
import com.wellato.adapter.commons.utils.events.AbstractConnectionManager;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.OpenApiV3ConnectionManager;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.parameter.OpenApiV3HeaderParameter;
import com.wellato.adapter.openapi.v3.parameter.OpenApiV3Parameter;
import com.wellato.adapter.openapi.v3.parameter.OpenApiV3PathParameter;
import com.wellato.adapter.openapi.v3.parameter.OpenApiV3QueryParameter;
import com.wellato.adapter.swagger.SwaggerHeader;
import com.wellato.adapter.swagger.util.SwaggerUtils;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.QueryParameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.servers.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class OpenApiV3Utils {

    private static final Logger LOGGER = Logger.getLogger(OpenApiV3Utils.class);

    /**
     * Maps a parameter's "in" value to the wrapper class to instantiate. HEADER, PATH and QUERY
     * are compile-time constants, so they already hold their values here even though they are
     * declared below.
     */
    private static final Map<String, Class<? extends OpenApiV3Parameter>> PARAM_MAP = initializeParameterTypeMap();

    private static final String HEADER = "header";
    private static final String PATH = "path";
    private static final String QUERY = "query";

    /**
     * Uses the operationId when it has text. Otherwise it joins the lowercased method with the
     * trimmed, lowercased path, so GET on " /Pets" gives "get/pets". Special characters are
     * replaced before the name is returned.
     */
    public static String getDisplayName(String path, PathItem.HttpMethod operation, String operationId) {
        String displayName =
                StringUtils.isBlank(operationId) ? operation.toString().toLowerCase() + path.trim().toLowerCase() : operationId;
        LOGGER.D().debugLog(Logger.T, "Display name of operation is {}", displayName);
        return AdapterUtils.replaceSpecialCharacters(displayName);
    }

    /**
     * Returns the text after the last slash, so "#/components/schemas/Pet" gives "Pet". A
     * reference with no slash comes back whole.
     */
    public static String getSchemaNameFromRef(String schemaRef) {
        String[] schemaRefPath = schemaRef.split("/");
        LOGGER.D().debugLog(Logger.T, "Schema name is: {}", schemaRefPath[schemaRefPath.length - 1]);
        return schemaRefPath[schemaRefPath.length - 1];
    }

    /**
     * Looks the name up in the definition's component schemas and throws rather than return null
     * when the name is absent.
     */
    public static Schema getSchemaObjectFromComponent(OpenApiV3Service openApiService, String schemaName)
        throws DataAdapterException {
        Map<String, Schema> schemaMap = openApiService.getOpenAPI().getComponents().getSchemas();
        if (!schemaMap.containsKey(schemaName)) {
            throw new DataAdapterException("Schema definition not present for referenced schema : " + schemaName);
        } else {
            return schemaMap.get(schemaName);
        }
    }

    /**
     * Picks the wrapper class by the parameter's location and creates a fresh instance through its
     * no-argument constructor. A location not in the table, such as "cookie" or null, raises
     * DataAdapterException, and so do reflection failures.
     */
    public static OpenApiV3Parameter getV3ParameterObject(Parameter parameter) throws DataAdapterException {
        try {
            if (!PARAM_MAP.containsKey(parameter.getIn())) {
                throw new DataAdapterException("Unsupported parameter type:" + parameter.getIn());
            } else {
                return PARAM_MAP.get(parameter.getIn()).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException exception) {
            throw new DataAdapterException("Exception occurred while creating parameter object : ", exception);
        }
    }

    /**
     * When a non-blank server URL is configured, the stored service for this name is cloned, and
     * only the clone gets a URL built from that server URL and the operation's path, so the
     * instance held in the map keeps its own URL. Without an override the stored instance itself
     * is returned, not the argument.
     */
    public static OpenApiV3Service checkConnectionPropertiesForServerUrl(OpenApiV3ConnectionManager connectionProperties,
        OpenApiV3Service openApiService) throws CloneNotSupportedException {
        if (checkMandatoryConnectionProperties(connectionProperties)) {
            OpenApiV3Service clonedSwaggerService = (OpenApiV3Service) connectionProperties.getOpenApiServiceMap()
                    .get(openApiService.getServiceName()).clone();
            setUrlByReadingConnectionProperties(clonedSwaggerService, connectionProperties, openApiService);
            return clonedSwaggerService;
        }
        return connectionProperties.getOpenApiServiceMap().get(openApiService.getServiceName());
    }

    /**
     * Fails only when a model is present and its server list is null or empty; a service with no
     * model passes.
     */
    public static void checkifServerUrlNotNull(OpenApiV3Service service) throws DataAdapterException {
        if (service.getOpenAPI() != null && CollectionUtils.isEmpty(service.getOpenAPI().getServers())) {
            throw new DataAdapterException("No server url(s) specified");
        }
    }

    /**
     * Returns an empty string when no query parameters are declared. Each declared name is removed
     * from inputMap after use, so the caller's map changes and later steps no longer see those
     * entries.
     */
    public static String processQueryParams(Map<String, Object> inputMap,
        Map<String, QueryParameter> serviceQueryParamMap, AbstractConnectionManager connectionManager)
        throws DataAdapterException {
        StringBuilder queryParamString = new StringBuilder();
        if (serviceQueryParamMap != null && !serviceQueryParamMap.isEmpty()) {
            for (Entry<String, QueryParameter> queryParam : serviceQueryParamMap.entrySet()) {
                buildQueryParamString(inputMap, connectionManager, queryParamString, queryParam);
                inputMap.remove(queryParam.getKey());
            }
        }
        return queryParamString.toString();
    }

    /**
     * Substitutes "{version}" first, then each declared path parameter, and removes each name it
     * uses from inputMap. Example: "/pets/{petId}" with petId 7 in the input gives "/pets/7".
     */
    public static String setUriParamsInUrl(Map<String, Object> inputMap, String serviceUrl,
        Map<String, ? extends Parameter> serviceUriParamMap, String actualVersion,
        AbstractConnectionManager connectionManager) throws DataAdapterException {

        if (StringUtils.isNotBlank(actualVersion)) {
            serviceUrl = serviceUrl.replace("{version}", actualVersion);
        }
        if (serviceUriParamMap != null) {
            for (Entry<String, ? extends Parameter> uriParam : serviceUriParamMap.entrySet()) {
                serviceUrl = buildUriParamString(inputMap, serviceUrl, connectionManager, uriParam);
                inputMap.remove(uriParam.getKey());
            }
        }
        return serviceUrl;
    }

    public static String getBaseUrl(String serverUrl, String path) {
        return AdapterUtils.prepareUrl(serverUrl, path);
    }

    /**
     * Adds an Accept header of application/json when any response declares that media type.
     * Several such responses write the same key with the same value.
     */
    public static void getMimeTypeHeadersFromOperationApiResponseBody(Operation operation,
        Map<String, SwaggerHeader> headerMap) {
        ApiResponses responses;
        Set<Entry<String, ApiResponse>> apiResponses;
        ApiResponse apiResponse;
        Content content;
        responses = operation.getResponses();
        if (responses != null) {
            apiResponses = responses.entrySet();
            for (Entry<String, ApiResponse> apiResponseMap : apiResponses) {
                apiResponse = apiResponseMap.getValue();
                if (apiResponse != null) {
                    content = apiResponse.getContent();
                    populateMimeTypeHeadersFromOpenApiContentObject(headerMap, content, "Accept");
                }
            }
        }
    }

    /**
     * Adds a Content-Type header of application/json when the request body declares that media
     * type; an operation with no body leaves the map unchanged.
     */
    public static void getMimeTypeHeadersFromOperationRequestBody(Operation operation,
        Map<String, SwaggerHeader> headerMap) {
        RequestBody reqBody;
        Content content;
        reqBody = operation.getRequestBody();
        if (reqBody != null) {
            content = reqBody.getContent();
            populateMimeTypeHeadersFromOpenApiContentObject(headerMap, content, "Content-Type");
        }
    }

    /**
     * Only the exact key "application/json" produces a header, and other media types are skipped.
     * An existing entry under headerKey is replaced.
     */
    public static void populateMimeTypeHeadersFromOpenApiContentObject(Map<String, SwaggerHeader> headerMap,
        Content content, String headerKey) {
        Set<Entry<String, MediaType>> contentTypes;
        SwaggerHeader openApiHeader;
        if (content != null) {
            contentTypes = content.entrySet();
            for (Entry<String, MediaType> contentType : contentTypes) {
                if ("application/json".equals(contentType.getKey())) {
                    openApiHeader = new SwaggerHeader(headerKey);
                    openApiHeader.setDefaultValue("application/json");
                    headerMap.put(headerKey, openApiHeader);
                }
            }
        }
    }

    /**
     * Only the first server counts; a null or empty list gives null.
     */
    public static String getServerUrlFromServerList(List<Server> serverList) {
        if (CollectionUtils.isEmpty(serverList)) {
            return null;
        }
        return serverList.get(0).getUrl();
    }

    /**
     * Same rule as the URL lookup: the first server's description, or null for a null or empty
     * list.
     */
    public static String getServerDescriptionFromServerList(List<Server> serverList) {
        if (CollectionUtils.isEmpty(serverList)) {
            return null;
        }
        return serverList.get(0).getDescription();
    }

    /**
     * A name registered as a dynamic connection property takes its value from the connection,
     * ahead of any value in the input map.
     */
    private static void buildQueryParamString(Map<String, Object> inputMap,
        AbstractConnectionManager connectionManager, StringBuilder queryParamString,
        Entry<String, QueryParameter> queryParam) throws DataAdapterException {
        Object queryParamValue = null;
        if (connectionManager.isDynamicConnectionProperty(queryParam.getKey())) {
            queryParamValue = connectionManager.getDynamicConnectionProperty(queryParam.getKey());
        } else {
            queryParamValue = SwaggerUtils.getParamValue(inputMap, queryParam.getKey());
        }
        queryParamString = AdapterUtils.formQueryParamUrl(queryParamString, queryParam.getKey(), queryParamValue);
    }

    /**
     * Dynamic connection properties win over the input map, and a null dynamic value stays null
     * through Objects.toString. Any blank value stops the call with an exception instead of
     * leaving the placeholder in the URL.
     */
    private static String buildUriParamString(Map<String, Object> inputMap, String serviceUrl,
        AbstractConnectionManager connectionManager, Entry<String, ? extends Parameter> uriParam)
        throws DataAdapterException {
        String uriParamValue = null;
        if (connectionManager.isDynamicConnectionProperty(uriParam.getKey())) {
            uriParamValue = Objects.toString(connectionManager.getDynamicConnectionProperty(uriParam.getKey()), null);
        } else {
            uriParamValue = SwaggerUtils.getParamValue(inputMap, uriParam.getKey());
        }
        if (StringUtils.isBlank(uriParamValue)) {
            throw new DataAdapterException("Value of " + uriParam.getKey() + " is missing.");

        }
        // String.replace replaces every occurrence, so a placeholder repeated in the path gets the
        // same value each time.
        serviceUrl = serviceUrl.replace("{" + uriParam.getKey() + "}", uriParamValue);
        return serviceUrl;
    }

    /**
     * A non-blank server URL is the only condition for overriding the URL from the definition.
     */
    private static boolean checkMandatoryConnectionProperties(OpenApiV3ConnectionManager connectionProperties) {
        return StringUtils.isNotBlank(connectionProperties.getServerURL());
    }

    private static void setUrlByReadingConnectionProperties(OpenApiV3Service clonedOpenApiService,
        OpenApiV3ConnectionManager connectionProperties, OpenApiV3Service openApiService) {
        // The key of the path map entry is the operation's path string, which is joined to the
        // configured server URL.
        clonedOpenApiService
                .setUrl(
                        getBaseUrl(
                                connectionProperties.getServerURL(), connectionProperties.getOpenApiPathItemMap()
                                        .get(openApiService.getServiceName()).getKey()));
    }

    private static Map<String, Class<? extends OpenApiV3Parameter>> initializeParameterTypeMap() {
        Map<String, Class<? extends OpenApiV3Parameter>> map = new HashMap<>();
        map.put(HEADER, OpenApiV3HeaderParameter.class);
        map.put(PATH, OpenApiV3PathParameter.class);
        map.put(QUERY, OpenApiV3QueryParameter.class);
        return map;
    }

    /**
     * Private so the helper class cannot be instantiated.
     */
    private OpenApiV3Utils() {
    }
}
