/*
 * Holds the connection settings for an OpenAPI 2.0 definition and, on initialisation, turns the
 * uploaded file into one SwaggerService per path and HTTP method. initialise must run before
 * anything reads the maps. It parses the upload, then walks every path and operation, building
 * each service's headers, input fields and output fields. The results are kept in two maps keyed
 * by service name: one maps to the service and the other to the path entry it came from.
 */
package com.wellato.adapter.swagger;

import com.wellato.adapter.annotations.connection.ConnectionInputProperty;
import com.wellato.adapter.annotations.connection.ConnectionManager;
import com.wellato.adapter.annotations.connection.Initialize;
import com.wellato.adapter.annotations.param.Ignore;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.meta.SwaggerMetadataHelper;
import com.wellato.adapter.swagger.util.SwaggerConstants;
import com.wellato.adapter.swagger.util.SwaggerParserHelper;
import com.wellato.adapter.swagger.util.SwaggerUtils;
import com.wellato.swagger.connection.AbstractOpenAPIConnectionManager;

import io.swagger.models.HttpMethod;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.Swagger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@ConnectionManager
public class SwaggerConnectionManager extends AbstractOpenAPIConnectionManager
{

    /**
     * The uploaded definition stream; it is read only in initialise, where it is parsed.
     */
    @ConnectionInputProperty(displayName = "Swagger file", description = "Upload a Swagger file", uiFieldType = ConnectionInputProperty.UIFieldType.FILE)
    @Ignore
    private InputStream zipName;

    @ConnectionInputProperty(displayName = "Host URL", description = "Use this field to change the Host URL provided in the OpenAPI definition", uiFieldType = ConnectionInputProperty.UIFieldType.TEXTBOX)
    private String hostURL;

    @ConnectionInputProperty(displayName = "Base Path", description = "Use this field to change the Base Path provided in the OpenAPI definition", uiFieldType = ConnectionInputProperty.UIFieldType.TEXTBOX)
    private String basePath;

    /**
     * The picklist limits the choice to http or https.
     */
    @ConnectionInputProperty(displayName = "Scheme", description = "Use this field to change the Scheme provided in the OpenAPI definition", uiFieldType = ConnectionInputProperty.UIFieldType.DROPDOWN, picklist = {
            "http", "https" })
    private String scheme;

    /**
     * The parsed model, set in initialise and handed to every service built from it.
     */
    private Swagger swagger;

    /**
     * Maps service name to service, in the order the paths and methods were visited. A repeated
     * name replaces the earlier service but keeps that service's original position.
     */
    private Map<String, SwaggerService> swaggerMap = new LinkedHashMap<>();

    /**
     * Maps service name to the path entry (the path string and its Path object) that produced the
     * service. It is filled at the same time as swaggerMap.
     */
    private Map<String, Map.Entry<String, Path>> swaggerServicesPathMap = new LinkedHashMap<>();

    public InputStream getZipName()
    {
        return zipName;
    }

    public void setZipName(InputStream zipName)
    {
        this.zipName = zipName;
    }

    public String getHostURL()
    {
        return hostURL;
    }

    public void setHostURL(String hostURL)
    {
        this.hostURL = hostURL;
    }

    public String getBasePath()
    {
        return basePath;
    }

    public void setBasePath(String basePath)
    {
        this.basePath = basePath;
    }

    public String getScheme()
    {
        return scheme;
    }

    public void setScheme(String scheme)
    {
        this.scheme = scheme;
    }

    public Swagger getSwagger()
    {
        return swagger;
    }

    public void setSwagger(Swagger swagger)
    {
        this.swagger = swagger;
    }

    public Map<String, SwaggerService> getSwaggerMap()
    {
        return swaggerMap;
    }

    public void setSwaggerMap(Map<String, SwaggerService> swaggerMap)
    {
        this.swaggerMap = swaggerMap;
    }

    public Map<String, Map.Entry<String, Path>> getSwaggerServicesPathMap()
    {
        return swaggerServicesPathMap;
    }

    /**
     * The superclass receives the dynamic connection properties before the file is parsed. A null
     * parse result stops initialisation before any metadata is built.
     */
    @Override
    @Initialize
    public void initialise(Map<String, Object> dynamicConnProperties) throws DataAdapterException
    {
        super.initialise(dynamicConnProperties);
        swagger = SwaggerParserHelper.parseSwaggerFiles(zipName);
        if (swagger == null)
            throw new DataAdapterException("Unable to parse swagger file.");
        prepareSwaggerMetadata();
    }

    /**
     * A definition with no paths leaves both maps empty, and that is not treated as an error.
     */
    private void prepareSwaggerMetadata() throws DataAdapterException
    {
        Map<String, Path> paths = swagger.getPaths();
        if (paths != null && !paths.isEmpty())
        {
            for (Map.Entry<String, Path> path : paths.entrySet())
            {
                Map<HttpMethod, Operation> operationMap = path.getValue().getOperationMap();
                processOperations(path, operationMap);
            }
        }
    }

    /**
     * For each method on the path, headers are fetched first, then the service metadata, then
     * input fields, then output fields. Only after all of these is the service registered under
     * its name in both maps.
     */
    private void processOperations(Map.Entry<String, Path> path,
        Map<HttpMethod, Operation> operationMap) throws DataAdapterException
    {
        if (operationMap != null && !operationMap.isEmpty())
        {
            for (Map.Entry<HttpMethod, Operation> operation : operationMap.entrySet())
            {
                String displayName =
                    SwaggerUtils.getDisplayName(path.getKey(), operation.getKey(),
                        operation.getValue().getOperationId());
                // Each operation gets its own service, and every service shares the same parsed
                // model.
                SwaggerService swaggerService = new SwaggerService(displayName);
                swaggerService.setSwagger(swagger);
                SwaggerMetadataHelper.fetchHeaders(operation.getValue(), swaggerService);
                SwaggerMetadataHelper.prepareServicesMetadata(path, operation, swaggerService);
                SwaggerMetadataHelper.getInputFields(swaggerService, operation.getValue(), null,
                    swaggerService.getInputTypes(), this);
                getOutputFieldsFromResponse(operation.getValue(), swaggerService);
                swaggerMap.put(swaggerService.getServiceName(), swaggerService);
                swaggerServicesPathMap.put(swaggerService.getServiceName(), path);
            }
        }
    }

    /**
     * Walks the responses in map order. The response map is one instance reused across iterations,
     * so codes seen after it has been set still appear in it.
     */
    private void getOutputFieldsFromResponse(Operation operation, SwaggerService swaggerService)
        throws DataAdapterException
    {
        // Only the "200" response produces output fields. Each other code adds its description
        // to the response map, which is set once a non-200 code is found.
        Map<String, String> responseMap = new HashMap<>();
        for (Map.Entry<String, Response> response : operation.getResponses().entrySet())
        {
            if (SwaggerConstants.STATUS_200.equals(response.getKey()))
            {
                SwaggerMetadataHelper.getOutputFieldsFromResponse(swaggerService, response, null,
                    swaggerService.getOutputTypes());
            }
            else
            {
                responseMap.put(response.getKey(), response.getValue().getDescription());
                swaggerService.setResponseMap(responseMap);
            }
        }
    }
}
