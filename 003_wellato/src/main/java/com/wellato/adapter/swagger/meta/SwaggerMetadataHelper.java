package com.wellato.adapter.swagger.meta;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.swagger.SwaggerConnectionManager;
import com.wellato.adapter.swagger.SwaggerHeader;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.parameter.SwaggerParameter;
import com.wellato.adapter.swagger.parameter.SwaggerParameterSelectorFactory;
import com.wellato.adapter.swagger.schemaProperty.SchemaProperty;
import com.wellato.adapter.swagger.schemaProperty.SwaggerPropertySelectorFactory;
import com.wellato.adapter.swagger.util.SwaggerConstants;
import com.wellato.adapter.swagger.util.SwaggerUtils;
import com.wellato.mobilefabric.temenos.Logger;

import io.swagger.models.ArrayModel;
import io.swagger.models.ComposedModel;
import io.swagger.models.HttpMethod;
import io.swagger.models.Model;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.RefModel;
import io.swagger.models.Response;
import io.swagger.models.SecurityRequirement;
import io.swagger.models.Swagger;
import io.swagger.models.auth.SecuritySchemeDefinition;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;
import io.swagger.models.utils.PropertyModelConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

/**
 * Metadata helper class for swagger. 
 */
public final class SwaggerMetadataHelper {

    private static final Logger LOGGER = Logger.getLogger(SwaggerMetadataHelper.class);

    /**
     * Gets the referenced model for $ref schema and calls the processModel
     * method.
     *
     * @param schemaName
     * @param swaggerPath
     * @param metadata
     * @param inOutList
     * @throws DataAdapterException
     */
    public static void processSchema(String schemaName, SwaggerService swaggerPath,
            SwaggerMetadata metadata, List<Object> inOutList)
            throws DataAdapterException {
        
        // A blank name adds nothing, which is the case when a response or body schema is neither a
        // $ref nor an array of $ref items.
        if (StringUtils.isNotBlank(schemaName)) {
            // Definitions are looked up by simple name. A name missing from the map gives a null
            // model, which processModel ignores.
            Model model = swaggerPath.getSwagger().getDefinitions().get(schemaName);
            LOGGER.I().infoLog(Logger.T, "SwaggerPath: {},Schemadefinition: {}",
                    swaggerPath.getServiceName(), schemaName);
            processModel(schemaName, swaggerPath, metadata, inOutList, model);
        }
    }

    /**
     * Gets the property type based on the type of schema property.
     *
     * @param swaggerPath
     * @param property
     * @param key
     * @param metadata
     * @param inOutList
     * @param parentSchema
     * @throws DataAdapterException
     */
    public static void getPropertyType(SwaggerService swaggerPath, Property property, String key,
            SwaggerMetadata metadata, List<Object> inOutList, String parentSchema)
            throws DataAdapterException {
        // The handler is chosen from the property's swagger type and key. parentSchema is passed
        // through so the handler knows which schema owns this property.
        SchemaProperty schemaProperty = SwaggerPropertySelectorFactory.getSchemaProperty(
                property.getType(), key);
        schemaProperty.processSchemaProperty(swaggerPath, property, key, metadata, inOutList,
                parentSchema);
    }

    /**
     * Gets the output fields for outputs in response from the Swagger file.
     *
     * @param response
     * @param swaggerPath
     * @param metadata
     * @param list
     * @throws DataAdapterException
     */
    public static void getOutputFieldsFromResponse(SwaggerService swaggerPath, Entry<String, Response> response,
            SwaggerMetadata metadata, List<Object> list) throws DataAdapterException {

        // Stays null for inline or primitive response schemas. processSchema then skips it, but
        // the output types are still set below.
        String schemaName = null;
        // Converting the schema to property to get the reference schema name
        Property property = new PropertyModelConverter().modelToProperty(response.getValue()
                .getResponseSchema());

        // Get the schema or array type from above model and call the
        // processModel method to get output fields.
        if (property != null) {
            // Only arrays whose items are $ref resolve to a schema name. An array of primitives
            // leaves schemaName null.
            if (SwaggerConstants.ARRAY.equals(property.getType())) {
                // The cast relies on the "array" type reported by the converted property.
                ArrayProperty arrayprop = (ArrayProperty) property;
                if (SwaggerConstants.REF.equals(arrayprop.getItems().getType())) {
                    RefProperty refProperty = (RefProperty) arrayprop.getItems();
                    schemaName = refProperty.getSimpleRef();
                }
            } else if (SwaggerConstants.REF.equals(property.getType())) {
                RefProperty refProperty = (RefProperty) property;
                schemaName = refProperty.getSimpleRef();
            }
            processSchema(schemaName, swaggerPath, metadata, list);
            // This runs even when no fields were added, so the service's output types become this
            // list.
            swaggerPath.setOutputTypes(list);
        }
    }

    /**
     * Gets the input fields from the Swagger File.
     *
     * @param swaggerService
     * @param operation
     * @param metadata
     * @param list
     * @param swaggerConnectionManager
     * @throws DataAdapterException
     */
    public static void getInputFields(SwaggerService swaggerService, Operation operation,
            SwaggerMetadata metadata, List<Object> list,
            SwaggerConnectionManager swaggerConnectionManager)
            throws DataAdapterException {

        // Fetch parameters starting with in: header,path,query,body,formData for input fields
        List<Parameter> parameterList = operation.getParameters();
        // Each parameter is dispatched by its "in" location. Locations the factory does not know
        // return null and are skipped.
        for (Parameter parameter : parameterList) {
            SwaggerParameter param = SwaggerParameterSelectorFactory.addParamterToList(parameter);
            if (param != null) {
              // This must come before addParameter: the path, query and formData handlers read the
              // connection manager to filter out dynamic connection properties.
              param.withConnectionManager(swaggerConnectionManager);
              // Fields go into the service's own input types, not into the list argument.
              param.addParameter(parameter, swaggerService, metadata,
                  swaggerService.getInputTypes());
            }
        }
    }

    /**
     * Prepares basic information of the service metadata which has name,URL,
     * method,version basic information
     *
     * @param path
     * @param operation
     * @param swaggerService
     */
    public static void prepareServicesMetadata(Entry<String, Path> path, Entry<HttpMethod, Operation> operation,
            SwaggerService swaggerService) {
        final Swagger swagger = swaggerService.getSwagger();
        final String url;

        // Setting name, URL for the service, method and
        // version of swagger.
        swaggerService.setQualifiedName(swaggerService.getServiceName());
        // The URL combines host, basePath, schemes and the path template key.
        url = SwaggerUtils.getBaseUrl(swagger.getHost(), swagger.getBasePath(),
                swagger.getSchemes(), path.getKey());
        swaggerService.setUrl(url);
        // The enum name is lowercased, e.g. HttpMethod.GET becomes "get".
        swaggerService.setMethod(operation.getKey().toString().toLowerCase());

        // This needs the swagger info block to be present.
        swaggerService.setVersion(swagger.getInfo().getVersion());
    }
    
    /**
     * Fetch the Headers which are required to connect to a service The headers
     * can present at Global level(Applicable for all the services) or at
     * Operation level(Applicable for only that operation).
     *
     * @param operation
     * @param swaggerService
     */
    public static void fetchHeaders(Operation operation, SwaggerService swaggerService) {
        // This must run first. It replaces the service's header map with a fresh one, so header
        // entries added earlier would be dropped.
        setMimeTypeHeadersAtOperationLevel(operation, swaggerService);
        // The headers which are Global are fetched here. These headers will be
        // available for all the
        // services that declare no security list of their own.
        if (operation.getSecurity() == null) {
            getHeadersAtGlobalLevel(swaggerService);
        }

        // The headers which are at Operation level are fetched here. These
        // headers will be
        // available only for particular service.
        getHeadersAtOperationLevel(operation, swaggerService);
         
    }
    
    /**
     * throwException if schema is self referencing.
     *
     * @param parentSchema
     * @param childSchema
     * @throws DataAdapterException
     */
    public static void throwExceptionIfSelfReferencingPresent(String parentSchema, String childSchema) throws DataAdapterException {
        // End the recursion if any schema is self referencing
        if (childSchema.equalsIgnoreCase(parentSchema)) {
            // The match ignores case, so "Pet" and "pet" count as self-reference. Only a direct
            // parent-to-child match is caught here.
            throw new DataAdapterException(
                    "Self referencing in swagger found for schema:[" + parentSchema + "]" +
                            ".Please resolve by removing the self referencing and upload the "
                            + "swagger again. ");
        }
    }
    
    /**
     * Gets the schema property type for each schema.
     *
     * @param swaggerPath
     * @param properties
     * @param metadata
     * @param inOutList
     * @throws DataAdapterException
     */
    public static void processProperties(String schemaName, SwaggerService swaggerPath,
           SwaggerMetadata metadata, List<Object> inOutList, Map<String, Property> properties) throws DataAdapterException {
       // A schema with no properties adds nothing.
       if (properties != null) {
           for (Entry<String, Property> property : properties.entrySet()) {
               // The enclosing schemaName becomes the parent of every property.
               getPropertyType(swaggerPath, property.getValue(), property.getKey(), metadata, inOutList, schemaName);
           }
       }
    }
    
    /**
     * Processes each model(schema) inside the Swagger.
     *
     * @param schemaName
     * @param swaggerService
     * @param metadata
     * @param inOutList
     * @param model
     * @throws DataAdapterException
     */
    private static void processModel(String schemaName, SwaggerService swaggerService,
            SwaggerMetadata metadata, List<Object> inOutList, Model model)
            throws DataAdapterException {
        Map<String, Property> properties;
        // A null model, such as an unresolved definition, is ignored.
        if (model != null) {
            if (model instanceof ArrayModel) {
                // If the model is an Array
                ArrayModel arrayModel = (ArrayModel) model;
                Property property = arrayModel.getItems();
                // The key is the items property's own name.
                getPropertyType(swaggerService, property, property.getName(), metadata, inOutList, schemaName);
            } else if (model instanceof ComposedModel) {
                // Nested inheritance
                ComposedModel composedModel = (ComposedModel) model;
                // Every allOf part adds its fields to the same list under the same schemaName, in
                // allOf order.
                List<Model> models = composedModel.getAllOf();
                for (Model currentModel : models) {
                    processModel(schemaName, swaggerService, metadata, inOutList, currentModel);
                }
            } else if (model instanceof RefModel) {
                // Nested Ref schema
                String modelName = ((RefModel) model).getSimpleRef();
                // The reference is followed by name, and the referenced schema's fields land in
                // the same list.
                processSchema(modelName, swaggerService, metadata, inOutList);
            } else {
                properties = model.getProperties();
                processProperties(schemaName, swaggerService, metadata, inOutList, properties);
            }
        }
    }
    
  
    
    /**
     * Gets the headers if present at Global level.
     *
     * @param swaggerService
     */
    private static void getHeadersAtGlobalLevel(SwaggerService swaggerService) {

        // This is null when the document declares no global security.
        List<SecurityRequirement> securityListGlobal = swaggerService.getSwagger().getSecurity();
        if (securityListGlobal != null) {
            for (SecurityRequirement security : securityListGlobal) {
                Map<String, List<String>> securityMapGlobal = security.getRequirements();
                // Only the scheme names matter here; the scope lists are not read.
                for (String securityKey : securityMapGlobal.keySet()) {
                    getAuthHeaders(swaggerService, securityKey);
                }
            }
        }
    }

    /**
     * Gets the headers if present at Operation level.
     *
     * @param operation
     * @param swaggerService
     */
    private static void getHeadersAtOperationLevel(Operation operation,
            SwaggerService swaggerService) {

        // An operation's own requirements, even an empty list, replace the global ones.
        List<Map<String, List<String>>> securityList = operation.getSecurity();
        if (securityList != null) {
            for (Map<String, List<String>> securityMap : securityList) {
                for (String securityKey : securityMap.keySet()) {
                    getAuthHeaders(swaggerService, securityKey);
                }
            }
        }
    }

    /**
     * Gets the headers from Swagger File where type of authentication is
     * apiKey,oauth2,basic. Authentication details are taken from
     * SecurityDefinitions.
     *
     * @param swaggerService
     * @param securityKey
     */
    private static void getAuthHeaders(SwaggerService swaggerService, String securityKey) {

        // securityKey is expected to name an entry in securityDefinitions.
        SecuritySchemeDefinition securityDefinition = swaggerService.getSwagger()
                .getSecurityDefinitions().get(securityKey);

        if (SwaggerConstants.OAUTH2.equals(securityDefinition.getType())
                || SwaggerConstants.API_KEY.equals(securityDefinition.getType())) {
            // If type is apiKey or oauth2
            SwaggerUtils.addGenericAuthorizationHeader(swaggerService);

        } else if (SwaggerConstants.HTTP_SCHEME_BASIC_AUTH.equals(securityDefinition.getType())) {
            // If basic authentication
            swaggerService.getInputTypes()
                    .add(new SwaggerPrimitiveMetaData("userid", FieldType.STRING));
            // Basic auth exposes credentials as the string inputs "userid" and "pwd" rather than
            // as a header.
            swaggerService.getInputTypes()
                    .add(new SwaggerPrimitiveMetaData("pwd", FieldType.STRING));
            // Other scheme types set nothing, and this flag stays unchanged for them.
            swaggerService.setBasicAuthProtected(true);
        }
    }
    
    /**
     * This builds a new header map on every call from global, then operation, consumes and
     * produces.
     */
    private static void setMimeTypeHeadersAtOperationLevel(Operation operation ,
            SwaggerService swaggerService) {
        Map<String, SwaggerHeader> headerMap = new HashMap<>();
        setMimeTypeHeaders(headerMap,  swaggerService.getSwagger().getConsumes(), swaggerService.getSwagger().getProduces() );
        if (operation != null) {
            // Operation values can only add entries. The same key overwrites with an equal header,
            // so global JSON headers are never removed.
            setMimeTypeHeaders(headerMap, operation.getConsumes(), operation.getProduces());
        }
        swaggerService.setHeaderMap(headerMap);
    }
    
    private static void setMimeTypeHeaders(Map<String, SwaggerHeader> headerMap,
            List<String> consumeList, List<String> producesList){
        
        if (consumeList != null) {
            for (String contentTypeheader : consumeList) {
                // Only the exact string "application/json" counts. "application/json;
                // charset=utf-8" or other media types add no header.
                if ("application/json".equals(contentTypeheader)) {
                    SwaggerHeader swaggerHeader = new SwaggerHeader("Content-Type");
                    // The header is created with a name only; no value is set here.
                    headerMap.put("Content-Type", swaggerHeader);
                }
            }
        }

       if (producesList != null) {
           for (String acceptHeader : producesList) {
               if ("application/json".equals(acceptHeader)) {
                   SwaggerHeader swaggerHeader = new SwaggerHeader("Accept");
                   headerMap.put("Accept", swaggerHeader);
               }
           }
       }
    }

    
    private SwaggerMetadataHelper() {
        // to hide Default constructor
    }

}
