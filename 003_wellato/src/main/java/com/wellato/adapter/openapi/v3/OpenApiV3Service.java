/*
 * Represents one callable OpenAPI operation and performs the HTTP call for it. Initialisation
 * fills its name, method, headers, URL, parameter maps and types. invoke resolves the server URL
 * through the connection manager and replaces the dynamic host. It then appends the query string
 * and fills the path placeholders. Finally it hands the URL, headers and response map to a request
 * processor chosen from the HTTP method and the input.
 */
package com.wellato.adapter.openapi.v3;

import com.wellato.adapter.annotations.meta.Transient;
import com.wellato.adapter.annotations.service.Invoke;
import com.wellato.adapter.annotations.service.ServiceType;
import com.wellato.adapter.commons.custom.HttpJsonRequestProcessor;
import com.wellato.adapter.commons.custom.HttpRequestSelectorFactory;
import com.wellato.adapter.commons.utils.AdapterUtils;
import com.wellato.adapter.commons.utils.events.EventNotifier;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.openapi.v3.utils.OpenApiV3Utils;
import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.mobilefabric.temenos.Tracer;
import com.wellato.swagger.common.AbstractSwaggerService;
import com.wellato.swagger.connection.AbstractOpenAPIConnectionManager;
import com.temenos.tracer.TemnSpan;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.parameters.PathParameter;
import io.swagger.v3.oas.models.parameters.QueryParameter;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

@ServiceType(pluralName = "Services")
public class OpenApiV3Service extends AbstractSwaggerService implements Cloneable {

	private static final Logger LOGGER = Logger.getLogger(OpenApiV3Service.class);

	@Transient
	private OpenAPI openAPI;

	@Transient
	private Map<String, QueryParameter> openApiQueryParamMap;

	@Transient
	private Map<String, PathParameter> openApiUriParamMap;

	public OpenApiV3Service(String name) {
		super.setServiceName(name);
	}

	/**
	 * Copies every bean property from the given service. If that reflective copy throws, only the
	 * name, header list and method are copied, and all other fields keep their defaults.
	 */
	public OpenApiV3Service(OpenApiV3Service openApiV3Service) {
		try {
			BeanUtils.copyProperties(this, openApiV3Service);
		} catch (Exception ex) {
			LOGGER.E().errorLog(Logger.T, "Failed to copy properties", ex);
			setServiceName(openApiV3Service.getServiceName());
			setListOfHeaders(openApiV3Service.getListOfHeaders());
			setMethod(openApiV3Service.getMethod());
		}
	}

	public Map<String, QueryParameter> getOpenApiQueryParamMap() {
		return openApiQueryParamMap;
	}

	public void setOpenApiQueryParamMap(Map<String, QueryParameter> queryParamMap) {
		this.openApiQueryParamMap = queryParamMap;
	}

	public Map<String, PathParameter> getOpenApiUriParamMap() {
		return openApiUriParamMap;
	}

	public void setOpenApiUriParamMap(Map<String, PathParameter> uriParamMap) {
		this.openApiUriParamMap = uriParamMap;
	}

	public OpenAPI getOpenAPI() {
		return openAPI;
	}

	public void setOpenAPI(OpenAPI openAPI) {
		this.openAPI = openAPI;
	}

	@Override
	@Invoke
	public Map<String, Object> invoke(Map<String, Object> inputMap,
			AbstractOpenAPIConnectionManager connectionProperties, Context context)
			throws DataAdapterException, CloneNotSupportedException {

		// The span is stopped in the finally block, so it is closed both on a normal return and on
		// every exception.
		Optional<TemnSpan> span = Tracer.createSpan(this.getClass(), "invoke");

		try {
			if (connectionProperties == null) {
				throw new DataAdapterException("Swagger Open API 3.0 Connection properties is null");
			}

			// The connection manager must be an OpenApiV3ConnectionManager, because it is cast
			// here. The returned service, not this, supplies the URL, parameter maps, version,
			// method, headers and response map for the rest of the call.
			OpenApiV3Service openApiService = OpenApiV3Utils.checkConnectionPropertiesForServerUrl((OpenApiV3ConnectionManager) connectionProperties, this);

			OpenApiV3Utils.checkifServerUrlNotNull(openApiService);

			String serviceUrl = AdapterUtils.replaceDynamicHost(openApiService.getUrl(), connectionProperties);

			// Query Params
			String queryParamString = OpenApiV3Utils.processQueryParams(inputMap, openApiService.getOpenApiQueryParamMap(), connectionProperties);
			LOGGER.D().debugLog(Logger.T, "Query Param String : {}", new Object[]{queryParamString});
			// A blank query string leaves the URL unchanged; otherwise it is joined with a
			// question mark, so /pets/{id} with limit=10 becomes /pets/{id}?limit=10. Path
			// placeholders are filled only afterwards, so setUriParamsInUrl receives a URL that
			// may already carry the query part.
			if (StringUtils.isNotBlank(queryParamString)) {
				serviceUrl = serviceUrl.concat("?" + queryParamString);
			}
			LOGGER.D().debugLog(Logger.T, "Service URL after appending Query Param String : {}", new Object[]{serviceUrl});

			// URI Param
			serviceUrl = OpenApiV3Utils.setUriParamsInUrl(inputMap, serviceUrl, openApiService.getOpenApiUriParamMap(), openApiService.getVersion(), connectionProperties);
			LOGGER.D().debugLog(Logger.T, "Service URL after setting query & uri params: {}", new Object[]{serviceUrl});

			// The request processor is selected from both the input map and this service's HTTP
			// method.
			HttpJsonRequestProcessor request = HttpRequestSelectorFactory.getRequestType(inputMap, openApiService.getMethod());

			EventNotifier notifier = new EventNotifier();
			// The notifier is tied to the same connection manager that resolved the URL, and it is
			// passed to the request below.
			notifier.setAbstractConnectionManager(connectionProperties);

			// Error responses are parsed as well. The status-to-description map built at
			// initialisation goes with the request, together with the header map and the
			// basic-auth flag.
			return request.withNotifier(notifier).withInputMap(inputMap).withHttpUrl(serviceUrl)
					.withContext(context).shouldParseErrorResponse(true)
					.withHeaders(openApiService.getHeaderMap(), openApiService.isBasicAuthProtected())
					.withResponseMap(openApiService.getResponseMap())
					.execute();
		} finally {
			Tracer.stopSpan(span);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
