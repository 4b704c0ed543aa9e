/*
 * Turns an uploaded OpenAPI 3.0 document into a set of callable services when the connection
 * starts. initialise runs the parent setup and parses the uploaded stream when one was supplied.
 * It then walks each path and each HTTP operation on it, building one OpenApiV3Service per
 * operation, with headers, metadata, parameters, request body and output fields filled by the
 * metadata helper. Each service is stored by name in openApiServiceMap and, under the same name,
 * next to its path entry in openApiPathItemMap. Both maps keep insertion order, which is the order
 * the explorer later lists services in.
 */
package com.wellato.adapter.openapi.v3;

import com.wellato.adapter.annotations.connection.ConnectionInputProperty;
import com.wellato.adapter.annotations.connection.ConnectionManager;
import com.wellato.adapter.annotations.connection.Initialize;
import com.wellato.adapter.annotations.param.Ignore;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3MetadataHelper;
import com.wellato.adapter.openapi.v3.utils.OpenApiV3Utils;
import com.wellato.adapter.swagger.util.SwaggerConstants;
import com.wellato.adapter.swagger.util.SwaggerParserHelper;
import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.swagger.connection.AbstractOpenAPIConnectionManager;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.responses.ApiResponse;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@ConnectionManager
public class OpenApiV3ConnectionManager extends AbstractOpenAPIConnectionManager {

	private static final Logger LOGGER = Logger.getLogger(OpenApiV3ConnectionManager.class);

	/**
	 * Stream of the uploaded specification. When it is null, initialise falls back on a model
	 * already set through setOpenAPI, and it fails if there is none.
	 */
	@ConnectionInputProperty(displayName = "Open API 3.0 file", description = "Upload an Open API 3.0 file", uiFieldType = ConnectionInputProperty.UIFieldType.FILE)
	@Ignore
	private InputStream zipName;

	@ConnectionInputProperty(displayName = "Server URL", description = "This is the API server and base URL information as specified in the servers section of the Open API spec. By default, the first server URL is displayed here in case multiple servers are defined in the spec.", uiFieldType = ConnectionInputProperty.UIFieldType.TEXTBOX)
	private String serverURL;

	@ConnectionInputProperty(displayName = "Server Description", uiFieldType = ConnectionInputProperty.UIFieldType.TEXTBOX)
	private String serverDescription;

	private OpenAPI openAPI;
	/**
	 * Keyed by service display name. A later operation with the same name replaces the earlier
	 * value in this map and in openApiPathItemMap, while keeping the first entry's position in the
	 * LinkedHashMap order.
	 */
	private Map<String, OpenApiV3Service> openApiServiceMap = new LinkedHashMap<>();
	/**
	 * Holds, for each service name, the path string and the PathItem that the operation was read
	 * from.
	 */
	private Map<String, Map.Entry<String, PathItem>> openApiPathItemMap = new LinkedHashMap<>();

	public InputStream getZipName() {
		return zipName;
	}

	public void setZipName(InputStream zipName) {
		this.zipName = zipName;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getServerDescription() {
		return serverDescription;
	}

	public void setServerDescription(String serverDescription) {
		this.serverDescription = serverDescription;
	}

	public OpenAPI getOpenAPI() {
		return openAPI;
	}

	public void setOpenAPI(OpenAPI openAPI) {
		this.openAPI = openAPI;
	}

	public Map<String, OpenApiV3Service> getOpenApiServiceMap() {
		return openApiServiceMap;
	}

	public void setOpenApiServiceMap(Map<String, OpenApiV3Service> openApiServiceMap) {
		this.openApiServiceMap = openApiServiceMap;
	}

	public Map<String, Map.Entry<String, PathItem>> getOpenApiPathItemMap() {
		return openApiPathItemMap;
	}

	public void setOpenApiPathItemMap(Map<String, Map.Entry<String, PathItem>> openApiPathItemMap) {
		this.openApiPathItemMap = openApiPathItemMap;
	}

	@Override
	@Initialize
	public void initialise(Map<String, Object> dynamicConnProperties) throws DataAdapterException {

		super.initialise(dynamicConnProperties);

		// Parsing happens only when a file was uploaded; otherwise the model already held in
		// openAPI is used as it is.
		if (zipName != null) {
			openAPI = SwaggerParserHelper.parseOpenApiV3Files(zipName);
		}

		prepareOpenAPIMetadata();
	}

	private void prepareOpenAPIMetadata() throws DataAdapterException {

		// A missing model, whether from a failed parse or from no upload and no earlier setOpenAPI
		// call, stops initialisation here before any service is built.
		if (openAPI == null) {
			throw new DataAdapterException("Unable to parse swagger file.");
		}

		// The model must have an info section, because its description is read for this log line
		// before any path is handled.
		LOGGER.D().debugLog(Logger.T, "Open API description: {}", new Object[]{openAPI.getInfo().getDescription()});

		parseAllPaths(openAPI.getPaths());
	}

	private void parseAllPaths(Paths paths) throws DataAdapterException {
		// A specification with no paths section produces no services and raises no error.
		if (paths != null) {
			for (Map.Entry<String, PathItem> pathItemMap : paths.entrySet()) {

				// The swagger model returns only the HTTP methods that actually define an
				// operation on this path, so undefined methods create no service.
				Map<PathItem.HttpMethod, Operation> operationMap = pathItemMap.getValue().readOperationsMap();
				parseEachOperationInPathItem(operationMap, pathItemMap);
			}
		}
	}

	private void parseEachOperationInPathItem(Map<PathItem.HttpMethod, Operation> operationMap,
			Map.Entry<String, PathItem> pathItemMap) throws DataAdapterException {

		for (Map.Entry<PathItem.HttpMethod, Operation> operation : operationMap.entrySet()) {
			OpenApiV3Service openApiService = createOpenApiServiceObject(pathItemMap, operation);

			// The helpers run in a fixed sequence: headers first, then general metadata taken from
			// the path string, then parameters and then the request body. Output fields follow
			// from the responses. The parameter and request-body steps also receive this manager.
			OpenApiV3MetadataHelper.fetchHeaders(operation.getValue(), openApiService);
			OpenApiV3MetadataHelper.prepareServicesMetadata(pathItemMap.getKey(), operation, openApiService);
			OpenApiV3MetadataHelper.parseParameters(openApiService, operation.getValue(), this);
			// Request-body fields are written into the service's own input-type collection, the
			// same collection that fetchResourceDetails later copies.
			OpenApiV3MetadataHelper.parseRequestBody(openApiService, operation.getValue(), null,
					openApiService.getInputTypes(), this);

			parseOutputFieldsFromResponse(operation.getValue(), openApiService);

			openApiServiceMap.put(openApiService.getServiceName(), openApiService);
			LOGGER.D().debugLog(Logger.T, "Service Map object is: {}", new Object[]{openApiServiceMap.toString()});
      
			// The whole path entry is stored, not just the operation, so the path string and all
			// its sibling operations stay reachable by service name.
			openApiPathItemMap.put(openApiService.getServiceName(), pathItemMap);
			LOGGER.D().debugLog(Logger.T, "PathItem Map object is: {}", new Object[]{openApiPathItemMap.toString()});
		}
	}

	private OpenApiV3Service createOpenApiServiceObject(Map.Entry<String, PathItem> pathItemMap,
			Map.Entry<PathItem.HttpMethod, Operation> operation) {
		// The display name, built from the path, the HTTP method and the operationId, doubles as
		// the service name and therefore as the key in both maps. Two operations that produce the
		// same name collapse into one entry.
		String displayName = OpenApiV3Utils.getDisplayName(pathItemMap.getKey(), operation.getKey(),
				operation.getValue().getOperationId());

		LOGGER.D().debugLog(Logger.T, "Creating Service object with name: {}", new Object[]{displayName});
		OpenApiV3Service openApiService = new OpenApiV3Service(displayName);
		// Every service keeps a reference to the whole parsed model, not only to its own
		// operation.
		openApiService.setOpenAPI(openAPI);
		return openApiService;
	}

	private void parseOutputFieldsFromResponse(Operation operation, OpenApiV3Service openApiService)
			throws DataAdapterException {
		// Only the "200" response supplies output fields. Each other status adds its description
		// to the response map, so responses 200, 400 and 404 leave {400: description, 404:
		// description}.
		Map<String, String> responseMap = new HashMap<>();
		for (Map.Entry<String, ApiResponse> response : operation.getResponses().entrySet()) {
			if (SwaggerConstants.STATUS_200.equals(response.getKey())) {
				OpenApiV3MetadataHelper.readResponseAndParseOutputFields(openApiService, response, null,
						openApiService.getOutputTypes());
			} else {
				responseMap.put(response.getKey(), response.getValue().getDescription());
				LOGGER.D().debugLog(Logger.T, "Response map object is :{}", new Object[]{responseMap.toString()});
				// The same map instance is set again after each non-200 entry, so the service ends
				// up holding all of them. When 200 is the only response, setResponseMap is never
				// called.
				openApiService.setResponseMap(responseMap);
			}
		}
	}
}
