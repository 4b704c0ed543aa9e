/*
 * One callable OpenAPI 2.0 operation, which also performs the HTTP call for it. invoke first
 * resolves the service to use, which may be a clone carrying host and base path overrides. It then
 * builds the URL from the dynamic host, query parameters and path parameters. The input is then
 * handed to an HTTP request processor chosen by the service's method, and a tracing span wraps the
 * whole call.
 */
package com.wellato.adapter.swagger;

import com.wellato.adapter.annotations.meta.Transient;
import com.wellato.adapter.annotations.service.Invoke;
import com.wellato.adapter.annotations.service.ServiceType;
import com.wellato.adapter.commons.custom.HttpJsonRequestProcessor;
import com.wellato.adapter.commons.custom.HttpRequestSelectorFactory;
import com.wellato.adapter.commons.utils.AdapterUtils;
import com.wellato.adapter.commons.utils.events.EventNotifier;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.swagger.util.SwaggerUtils;
import com.wellato.mobilefabric.temenos.Tracer;
import com.wellato.swagger.common.AbstractSwaggerService;
import com.wellato.swagger.connection.AbstractOpenAPIConnectionManager;
import com.temenos.tracer.TemnSpan;

import io.swagger.models.Swagger;
import io.swagger.models.parameters.PathParameter;
import io.swagger.models.parameters.QueryParameter;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

@ServiceType(pluralName = "Services")
public class SwaggerService extends AbstractSwaggerService implements Cloneable
{
    @Transient
    private Swagger swagger;

    /**
     * Declared query parameters by name; invoke passes them to processQueryParams to build the
     * query string.
     */
    @Transient
    private Map<String, QueryParameter> queryParamMap;

    /**
     * Declared path parameters by name, used to fill placeholders in the URL.
     */
    @Transient
    private Map<String, PathParameter> uriParamMap;

    public SwaggerService(String name)
    {
        super.setServiceName(name);
    }

    public Map<String, QueryParameter> getQueryParamMap()
    {
        return queryParamMap;
    }

    public void setQueryParamMap(Map<String, QueryParameter> queryParamMap)
    {
        this.queryParamMap = queryParamMap;
    }

    public Map<String, PathParameter> getUriParamMap()
    {
        return uriParamMap;
    }

    public void setUriParamMap(Map<String, PathParameter> uriParamMap)
    {
        this.uriParamMap = uriParamMap;
    }

    public Swagger getSwagger()
    {
        return swagger;
    }

    public void setSwagger(Swagger swagger)
    {
        this.swagger = swagger;
    }

    /**
     * Settings are read from the resolved service rather than from this, so overrides applied to a
     * clone take effect. The cast requires a SwaggerConnectionManager.
     */
    @Override
    @Invoke
    public Map<String, Object> invoke(Map<String, Object> inputMap,
        AbstractOpenAPIConnectionManager connectionProperties, Context context)
        throws DataAdapterException, CloneNotSupportedException
    {
        Optional<TemnSpan> span = Tracer.createSpan(getClass(), "invoke");
        try {
        if (connectionProperties == null)
            throw new DataAdapterException("Swagger Connection properties is null");
        SwaggerService service =
            SwaggerUtils.checkConnectionPropertiesForHostAndBasePath(
                (SwaggerConnectionManager) connectionProperties, this);
        SwaggerUtils.checkifHostNotNull(service);
        String serviceUrl = AdapterUtils.replaceDynamicHost(service.getUrl(), connectionProperties);
        String queryParamString =
            SwaggerUtils.processQueryParams(inputMap, service.getQueryParamMap(), connectionProperties);
        // The query string is appended with "?" only when it is non-blank. Path parameters are
        // filled afterwards, on the whole URL.
        if (StringUtils.isNotBlank(queryParamString))
            serviceUrl = serviceUrl.concat("?" + queryParamString);
        serviceUrl = SwaggerUtils.setUriParamsInUrl(inputMap, serviceUrl, service.getUriParamMap(),
            service.getVersion(), connectionProperties);
        HttpJsonRequestProcessor request =
            HttpRequestSelectorFactory.getRequestType(inputMap, service.getMethod());
        EventNotifier notifier = new EventNotifier();
        notifier.setAbstractConnectionManager(connectionProperties);
        // Error responses are parsed, and the service's map of non-200 response descriptions is
        // passed to the request.
        return request.withNotifier(notifier).withInputMap(inputMap).withHttpUrl(serviceUrl)
            .withContext(context).shouldParseErrorResponse(true)
            .withHeaders(service.getHeaderMap(), service.isBasicAuthProtected())
            .withResponseMap(service.getResponseMap()).execute();
    } finally {
        // Runs on success and on exception, so the span is stopped either way.
        Tracer.stopSpan(span);
    }
    }

    /**
     * A public override, so other classes can call clone and cast the result to SwaggerService.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

}
