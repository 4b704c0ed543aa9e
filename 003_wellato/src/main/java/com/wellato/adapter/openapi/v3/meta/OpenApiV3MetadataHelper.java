/*
 * Turns one OpenAPI operation into service metadata held on an OpenApiV3Service. fetchHeaders
 * first replaces the service header map with MIME type headers, then adds authentication inputs
 * from security schemes, using the global requirements only when the operation declares none;
 * prepareServicesMetadata sets the URL, method and version. parseParameters and parseRequestBody
 * pass each input to its own handler. Response content goes through processContentObject, which
 * follows $ref chains with getReferencedSchemas and passes each property to a schema handler from
 * OpenApiV3SchemaSelectorFactory. Results build up in the service and in the metadata and list the
 * caller passes, so one target can be filled across several calls.
 */
package com.wellato.adapter.openapi.v3.meta;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.openapi.v3.OpenApiV3ConnectionManager;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.parameter.OpenApiV3Parameter;
import com.wellato.adapter.openapi.v3.parameter.OpenApiV3RequestBody;
import com.wellato.adapter.openapi.v3.schema.OpenApiV3ComposedSchema;
import com.wellato.adapter.openapi.v3.schema.OpenApiV3Schema;
import com.wellato.adapter.openapi.v3.schema.OpenApiV3SchemaSelectorFactory;
import com.wellato.adapter.openapi.v3.utils.OpenApiV3Utils;
import com.wellato.adapter.swagger.SwaggerHeader;
import com.wellato.adapter.swagger.util.SwaggerConstants;
import com.wellato.adapter.swagger.util.SwaggerUtils;
import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.swagger.common.AbstractSwaggerService;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static helpers; the private constructor at the end stops anyone from creating an
 * instance.
 */
public final class OpenApiV3MetadataHelper {

    private static final Logger LOGGER = Logger.getLogger(OpenApiV3MetadataHelper.class);

    //	Processing gets started from here
	public static void fetchHeaders(Operation operation, OpenApiV3Service openApiService) {
		// Setting operation level MIME type headers from the request body and the responses
		setMimeTypeHeadersAtOperationLevel(operation, openApiService);
		// Setting global level security headers, unless the operation declares its own list
		if (operation.getSecurity() == null) {
			// Global requirements are used only when the operation's security is absent (null). An
			// operation that declares an empty list skips them, and then the operation-level step
			// below adds nothing either.
			getSecurityHeadersAtGlobalLevel(openApiService);
		}
		// Getting operation level security headers
		getHeadersAtOperationLevel(operation, openApiService);

    }
    

    public static void prepareServicesMetadata(String pathKey, Map.Entry<PathItem.HttpMethod, Operation> operation, OpenApiV3Service openApiService) {

		OpenAPI openApi = openApiService.getOpenAPI();
		
		openApiService.setQualifiedName(openApiService.getServiceName());
		// The base URL joins the server URL taken from the document's server list with this path
		// key.
		openApiService.setUrl(OpenApiV3Utils.getBaseUrl(OpenApiV3Utils.getServerUrlFromServerList(openApi.getServers()),pathKey));

		// Lower-cases the HTTP method enum name, so GET becomes "get".
		openApiService.setMethod(operation.getKey().toString().toLowerCase());
		openApiService.setVersion(openApi.getInfo().getVersion());

		LOGGER.D().debugLog(Logger.T, "openApiService qualified name set to: {}", openApiService.getQualifiedName());
		LOGGER.D().debugLog(Logger.T, "openApiService URL set to: {}", openApiService.getUrl());
		LOGGER.D().debugLog(Logger.T, "openApiService method set to: {}", openApiService.getMethod());
		LOGGER.D().debugLog(Logger.T, "openApiService version set to: {}", openApiService.getVersion());
	}

	public static void parseParameters(OpenApiV3Service openApiService, Operation operation, OpenApiV3ConnectionManager connectionManager) throws DataAdapterException {

		List<Parameter> parameterList = operation.getParameters();
		if (parameterList != null) {
			for (Parameter parameter : parameterList) {
				// Each parameter gets a handler built by OpenApiV3Utils and bound to the
				// connection manager, and then registers itself on the service.
				OpenApiV3Parameter param = OpenApiV3Utils.getV3ParameterObject(parameter).withConnectionManager(connectionManager);
				if (param == null)
					throw new DataAdapterException("Parameter object received as null in " + parameter.toString());

				LOGGER.D().debugLog(Logger.T, "Parsing parameter: {}", parameter.toString());

				param.addParameter(parameter, openApiService);
			}
		} else {
			LOGGER.D().debugLog(Logger.T, "Parameter list is null for operation: {}", operation.toString());
		}
	}

	public static void parseRequestBody(OpenApiV3Service openApiService, Operation operation, OpenApiV3Metadata metadata, List<Object> list, OpenApiV3ConnectionManager openApiConnectionManager) throws DataAdapterException {
		RequestBody requestBody = operation.getRequestBody();
		if (requestBody != null) {
			// Builds a new request-body handler on every call and gives it the caller's metadata
			// and list, so body fields land in the caller's target.
			OpenApiV3RequestBody reqBody = new OpenApiV3RequestBody().withConnectionManager(openApiConnectionManager);
			reqBody.addParameter(requestBody, openApiService, metadata, list);
		} else {
			LOGGER.D().debugLog(Logger.T, "Request body is null for operation: {}", operation.toString());

		}
	}

	/**
	 * Compares only the two names it is given, ignoring case. "Pet" against "pet" throws, and two
	 * null names also count as equal under StringUtils and throw.
	 */
	public static void checkSchemaSelfReferencing(String parentRef, String childRef) throws DataAdapterException {

		LOGGER.D().debugLog(Logger.T, "Parent schema name is: {} , Child schema name is: {}", parentRef, childRef);
		// Throw exception because resolving the reference would loop infinitely
		if (StringUtils.equalsIgnoreCase(childRef, parentRef))
			throw new DataAdapterException("Self referencing in openAPI file found for schema:[" + parentRef +
					"]. Please resolve by removing the self referencing and upload the swagger again.");
	}

	public static void readResponseAndParseOutputFields(OpenApiV3Service openApiService, Map.Entry<String, ApiResponse> response, OpenApiV3Metadata metadata, List<Object> list) throws DataAdapterException {

		// A response with no content gives null here, and processContentObject then returns
		// without doing anything.
		Content content = response.getValue().getContent();
		processContentObject(content, openApiService, metadata, list);

	}

	public static void processContentObject(Content content, OpenApiV3Service openApiService, OpenApiV3Metadata metadata, List<Object> list) throws DataAdapterException {

		if (content == null)
			return;

		for (Map.Entry<String, MediaType> mediaTypeMap : content.entrySet()) {
			// Only "application/json" or the wildcard media type are processed, so an entry such
			// as application/xml is skipped. If both are present, both schemas are written into
			// the same metadata and list.
			if (StringUtils.equalsAnyIgnoreCase(mediaTypeMap.getKey(), "application/json", SwaggerConstants.OPENAPI_WILDCARD)) {
				MediaType mediaType = mediaTypeMap.getValue();
				Schema<?> schema = mediaType.getSchema();
				Schema<?> finalSchema = getReferencedSchemas(schema, schema.getName(), openApiService);
				checkForPropertiesAndProcessSchema(finalSchema, openApiService, finalSchema.getName(), metadata, list);
			}
		}
	}

	/**
	 * Follows a $ref chain by recursion until it reaches a schema with no ref. Each resolved
	 * component is renamed to its ref name before the next step, so later self-reference checks
	 * and processing use that component name. For example, an inline schema that refers to Pet,
	 * where Pet has no ref, returns the Pet component named "Pet" after one check (inline name,
	 * "Pet").
	 */
	public static Schema<?> getReferencedSchemas(Schema<?> currSchema, String currSchemaName, OpenApiV3Service service) throws DataAdapterException {

		if (currSchema.get$ref() == null)
			return currSchema;

		String referencedSchemaName = OpenApiV3Utils.getSchemaNameFromRef(currSchema.get$ref());
		checkSchemaSelfReferencing(currSchemaName, referencedSchemaName);
		Schema<?> referencedSchema = OpenApiV3Utils.getSchemaObjectFromComponent(service, referencedSchemaName);
		referencedSchema.setName(referencedSchemaName);
		return getReferencedSchemas(referencedSchema, referencedSchemaName, service);
	}

	/**
	 * With properties present, a composed schema is first processed as a whole, with no property
	 * or parent name. Then each property is resolved and dispatched under its own key, with the
	 * current schema as parent. Without properties, the schema itself is dispatched with a null
	 * property name.
	 */
	public static void checkForPropertiesAndProcessSchema(Schema<?> finalSchema, OpenApiV3Service service, String currSchemaName, OpenApiV3Metadata metadata, List<Object> inOutList) throws DataAdapterException {

		if (finalSchema.getProperties() != null) { // Writing the element type list for nested objects
			if (finalSchema instanceof ComposedSchema ) { // Creating composed object

					new OpenApiV3ComposedSchema().processSchema(service, finalSchema, null, metadata, inOutList, null);

			}
			for (Map.Entry<String, Schema> property : finalSchema.getProperties().entrySet()) {
				// Each property's ref is checked against the enclosing schema's name, so a
				// property of Pet that refers to Pet throws.
				Schema<?> finalProperty = getReferencedSchemas(property.getValue(), currSchemaName, service);

				OpenApiV3Schema propertySchema = OpenApiV3SchemaSelectorFactory.getSchema(property.getKey(), finalProperty);
				propertySchema.processSchema(service, finalProperty, property.getKey(), metadata, inOutList, currSchemaName);
			}
		}
		else {
			OpenApiV3Schema propertySchema = OpenApiV3SchemaSelectorFactory.getSchema(currSchemaName, finalSchema);
			propertySchema.processSchema(service, finalSchema, null, metadata, inOutList, currSchemaName);

		}
	}

	/**
	 * fetch MIME type headers from the operation's
	 * 1) request body
	 * 2) API responses
	 * and set the map on the service
	 *  
	 * @param operation Operation object
	 * @param openApiService - OpenAPI service 
	 * 
	 */
	private static void setMimeTypeHeadersAtOperationLevel(Operation operation, OpenApiV3Service openApiService) {
		// Builds a fresh map on each call, replacing any header map the service held before; a
		// null operation leaves the service with an empty map.
		Map<String, SwaggerHeader> headerMap = new HashMap<String, SwaggerHeader>();
		if (operation != null) {
			// Get the MIME type headers from request body and set in the headerMap.
			OpenApiV3Utils.getMimeTypeHeadersFromOperationRequestBody(operation, headerMap); 
			
			// Get the MIME type headers from API response and set in the headerMap.
			OpenApiV3Utils.getMimeTypeHeadersFromOperationApiResponseBody(operation, headerMap); 
		}
		openApiService.setHeaderMap(headerMap);
	}

	/**
	 * fetch security headers at
	 * 1) Operation level 
	 * and add them to the service
	 *  
	 * @param operation Operation object 
	 * @param openApiService - OpenAPI service 
	 * 
	 */
	private static void getHeadersAtOperationLevel(Operation operation, OpenApiV3Service openApiService) {
		// Operation requirements, even an empty list, replace the global ones.
		List<SecurityRequirement> securityRequirementList = operation.getSecurity();
		// A null or empty operation list adds nothing, because the shared loop checks isNotEmpty.
		getAuthHeadersFromSecurityRequirements(openApiService, securityRequirementList);
	}

	/**
	 * fetch security headers at
	 * 1) Global level
	 * and add them to the service
	 *  
	 * @param openApiService - OpenAPI service 
	 * 
	 */
	private static void getSecurityHeadersAtGlobalLevel(OpenApiV3Service openApiService) { // multiple security schemes can be combined -> can be OR....AND also....all keys inside an object are combined with AND operator and objects are combined together with OR operator
		// get securityRequirement list and iterate
		List<SecurityRequirement> securityRequirementListGlobal = openApiService.getOpenAPI().getSecurity();
		getAuthHeadersFromSecurityRequirements(openApiService, securityRequirementListGlobal);
	}

	/**
	 * Adds headers for every scheme key of every requirement, so alternative requirements all
	 * contribute instead of one being chosen.
	 */
	private static void getAuthHeadersFromSecurityRequirements(OpenApiV3Service openApiService, List<SecurityRequirement> securityRequirementList) {
		if (CollectionUtils.isNotEmpty(securityRequirementList)) {
			for (SecurityRequirement securityRequirement : securityRequirementList) {
				// iterate over each security scheme key of the requirement
				for (Map.Entry<String, List<String>> security: securityRequirement.entrySet()) {
					// add headers to service 
					getAuthHeaders(openApiService, security.getKey());
				}
			}
		}
	}

	private static void getAuthHeaders(OpenApiV3Service openApiService, String securityKey) {
		// look up the security scheme in the components by its key
		SecurityScheme securityScheme = getSecurityScheme(openApiService, securityKey);
		// Keys with no matching component, and scheme types other than OAuth2, API key and HTTP,
		// add nothing. The type is compared through its string form against the SwaggerConstants
		// values.
		if (securityScheme != null && securityScheme.getType() != null) {
			if (SwaggerConstants.OAUTH2.equals(securityScheme.getType().toString())) {
			    SwaggerUtils.addGenericAuthorizationHeader(openApiService);
			} else if (SwaggerConstants.API_KEY.equals(securityScheme.getType().toString())) {
				addAuthHeadersForTypeAPIKey(openApiService, securityScheme);
			} else if (SwaggerConstants.SECURITY_SCHEME_HTTP.equals(securityScheme.getType().toString())) {
				addAuthHeaderrsForTypeHttp(openApiService, securityScheme);
			}
		}
	}

	private static SecurityScheme getSecurityScheme(OpenApiV3Service openApiService, String securityKey) {
		// Checks each link in the chain for null, so a missing components section, scheme map or
		// key returns null instead of throwing.
		if (openApiService.getOpenAPI() != null && openApiService.getOpenAPI().getComponents() != null
				&& openApiService.getOpenAPI().getComponents().getSecuritySchemes() != null
				&& openApiService.getOpenAPI().getComponents().getSecuritySchemes().get(securityKey) != null) {
			return openApiService.getOpenAPI().getComponents().getSecuritySchemes().get(securityKey);
		}
		return null;
	}
	
	private static void addAuthHeaderrsForTypeHttp(AbstractSwaggerService openApiService, SecurityScheme securityScheme) {
		// Basic auth adds two string inputs, "userid" and "pwd", and marks the service as
		// basic-auth protected. Bearer gets the generic authorization header, and any other HTTP
		// scheme adds nothing.
		if (SwaggerConstants.HTTP_SCHEME_BASIC_AUTH.equals(securityScheme.getScheme())) {
			openApiService.getInputTypes().add(new OpenApiV3PrimitiveMetadata("userid", FieldType.STRING));
			openApiService.getInputTypes().add(new OpenApiV3PrimitiveMetadata("pwd", FieldType.STRING));
			openApiService.setBasicAuthProtected(true);
		} else if (SwaggerConstants.HTTP_SCHEME_BEARER.equals(securityScheme.getScheme())) {
			SwaggerUtils.addGenericAuthorizationHeader(openApiService);
		}
	}

	private static void addAuthHeadersForTypeAPIKey(AbstractSwaggerService openApiService, SecurityScheme securityScheme) {
		// Only API keys whose location matches IN_TYPE_HEADER add a header; keys placed anywhere
		// else, or with no location, add nothing.
		if ((securityScheme.getIn() != null) && (SwaggerConstants.IN_TYPE_HEADER.equals(securityScheme.getIn().toString()))) {
			SwaggerUtils.addGenericAuthorizationHeader(openApiService);
		}
	}

    private OpenApiV3MetadataHelper() {
    }

}
