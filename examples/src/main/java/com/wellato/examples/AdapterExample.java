/*
 * A command-line run through both adapter plug-ins: main reads the spec's version from the file
 * and takes the Swagger 2.0 path or the OpenAPI 3.0 path. Each path opens the file anew for each
 * read, once to work out connection defaults and once for setZipName and initialise, since reading
 * a stream uses it up. Options given on the command line override the defaults before initialise.
 * The explorer then lists groups and services, and only the service named by --service has its
 * details fetched, printed and invoked, with the remaining name=value arguments as inputs.
 */
package com.wellato.examples;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.openapi.v3.OpenApiV3Adapter;
import com.wellato.adapter.openapi.v3.OpenApiV3ConnectionManager;
import com.wellato.adapter.openapi.v3.OpenApiV3File;
import com.wellato.adapter.openapi.v3.OpenApiV3MetadataExplorer;
import com.wellato.adapter.openapi.v3.OpenApiV3Service;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3ArrayMetadata;
import com.wellato.adapter.openapi.v3.meta.OpenApiV3Metadata;
import com.wellato.adapter.swagger.SwaggerAdapter;
import com.wellato.adapter.swagger.SwaggerConnectionManager;
import com.wellato.adapter.swagger.SwaggerFile;
import com.wellato.adapter.swagger.SwaggerMetaDataExplorer;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerPrimitiveMetaData;
import com.wellato.adapter.swagger.util.SwaggerParserHelper;
import com.wellato.swagger.common.AbstractSwaggerService;

import io.swagger.v3.oas.models.OpenAPI;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The integration server's part for the two adapter plug-ins: picks the adapter for an uploaded
 * spec file, sets up its connection, explores it, and describes and invokes one service.
 *
 * Arguments: specFile [--host-url=H] [--base-path=P] [--scheme=S] (2.0) [--server-url=U] (3.0)
 * [--dynamic=name=value]... [--service=name [input=value]...]
 */
public final class AdapterExample {

    private AdapterExample() {
    }

    public static void main(String[] args) throws IOException {
        // The spec path must be the first argument.
        String file = args[0];
        Map<String, String> settings = new HashMap<>();
        Map<String, Object> dynamicProperties = new HashMap<>();
        Map<String, Object> inputs = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            // Splitting at the first = only keeps any later = in the value; e.g.
            // --dynamic=tenant=acme gives tenant and acme, and --service=getPet gives --service
            // and getPet. Every argument after the file needs an = or pair[1] throws.
            String[] pair = args[i].replaceFirst("^--dynamic=", "").split("=", 2);
            if (args[i].startsWith("--dynamic=")) {
                dynamicProperties.put(pair[0], pair[1]);
            } else if (args[i].startsWith("--")) {
                // Drops the leading -- so settings are keyed by host-url, base-path, scheme,
                // server-url or service.
                settings.put(pair[0].substring(2), pair[1]);
            } else {
                // Plain name=value arguments become service inputs, all held as strings.
                inputs.put(pair[0], pair[1]);
            }
        }
        try {
            String version;
            try (InputStream upload = new FileInputStream(file)) {
                // This stream is used only to read the version; each run method opens the file
                // again.
                version = SwaggerParserHelper.getSwaggerVersion(upload);
            }
            System.out.println("Spec version: " + version);
            // Any version not starting with 2. goes to the OpenAPI 3.0 path, which refuses
            // versions it does not support.
            if (version.startsWith("2.")) {
                runSwagger(file, settings, dynamicProperties, inputs);
            } else {
                runOpenApiV3(file, settings, dynamicProperties, inputs);
            }
        } catch (DataAdapterException e) {
            System.out.println("Adapter error: " + e.getMessage());
        }
    }

    private static void runSwagger(String file, Map<String, String> settings, Map<String, Object> dynamicProperties,
            Map<String, Object> inputs) throws IOException, DataAdapterException {
        printAdapter(new SwaggerAdapter().getAdapterProperties());
        SwaggerConnectionManager connection = new SwaggerConnectionManager();
        try (InputStream upload = new FileInputStream(file)) {
            // Without --scheme, the scheme the spec itself points to is used.
            connection.setScheme(settings.getOrDefault("scheme", SwaggerParserHelper.getDefaultSwaggerScheme(upload)));
        }
        // Host URL and base path stay null unless given on the command line.
        connection.setHostURL(settings.get("host-url"));
        connection.setBasePath(settings.get("base-path"));
        try (InputStream upload = new FileInputStream(file)) {
            connection.setZipName(upload);
            // initialise runs inside the try block so that the stream is still open while it reads
            // the spec.
            connection.initialise(dynamicProperties);
        }
        SwaggerMetaDataExplorer explorer = new SwaggerMetaDataExplorer();
        for (SwaggerFile group : explorer.getAllGroups(connection)) {
            System.out.println("Group: " + group.getApiTitle());
            for (SwaggerService service : explorer.getPaths(connection, group)) {
                printService(service);
                // When no --service is given the setting is null and no service matches, so the
                // run only lists services.
                if (service.getServiceName().equals(settings.get("service"))) {
                    explorer.fetchResourceDetails(connection, service);
                    describeAndInvoke(service, inputs, connection);
                }
            }
        }
    }

    private static void runOpenApiV3(String file, Map<String, String> settings, Map<String, Object> dynamicProperties,
            Map<String, Object> inputs) throws IOException, DataAdapterException {
        printAdapter(new OpenApiV3Adapter().getAdapterProperties());
        OpenApiV3ConnectionManager connection = new OpenApiV3ConnectionManager();
        try (InputStream upload = new FileInputStream(file)) {
            OpenAPI openAPI = SwaggerParserHelper.getOpenAPIObjectFromUploadedFile(upload);
            // Without --server-url, the spec's first server URL is used; the description always
            // comes from the spec.
            connection.setServerURL(settings.getOrDefault("server-url", SwaggerParserHelper.getOpenApiV3ServerUrl(openAPI)));
            connection.setServerDescription(SwaggerParserHelper.getOpenApiV3ServerDescription(openAPI));
        }
        System.out.println("Server: " + connection.getServerURL() + " (" + connection.getServerDescription() + ")");
        try (InputStream upload = new FileInputStream(file)) {
            connection.setZipName(upload);
            // initialise runs inside the try block so that the stream is still open while it reads
            // the spec.
            connection.initialise(dynamicProperties);
        }
        OpenApiV3MetadataExplorer explorer = new OpenApiV3MetadataExplorer();
        for (OpenApiV3File group : explorer.getAllGroups(connection)) {
            System.out.println("Group: " + group.getApiTitle());
        }
        // For OpenAPI 3.0, getPaths takes only the connection, so the services are listed after
        // all groups instead of per group.
        for (OpenApiV3Service service : explorer.getPaths(connection)) {
            printService(service);
            if (service.getServiceName().equals(settings.get("service"))) {
                explorer.fetchResourceDetails(connection, service);
                describeAndInvoke(service, inputs, connection);
            }
        }
    }

    private static void printAdapter(Map<AdapterPropertyType, Object> properties) {
        for (AdapterPropertyType property : AdapterPropertyType.values()) {
            System.out.println("Adapter " + property + ": " + properties.get(property));
        }
    }

    private static void printService(AbstractSwaggerService service) {
        // The method is stored in lower case and printed in upper case.
        System.out.println("Service: " + service.getServiceName() + " " + service.getMethod().toUpperCase() + " " + service.getUrl());
    }

    private static void describeAndInvoke(AbstractSwaggerService service, Map<String, Object> inputs,
            com.wellato.swagger.connection.AbstractOpenAPIConnectionManager connection) throws DataAdapterException {
        System.out.println("Input fields of " + service.getServiceName() + ":");
        printFields(service.getInputTypes(), "  ");
        System.out.println("Output fields of " + service.getServiceName() + ":");
        printFields(service.getOutputTypes(), "  ");
        try {
            // invoke declares CloneNotSupportedException, so it is wrapped in a
            // DataAdapterException and reported like any other adapter error.
            System.out.println("Result: " + service.invoke(inputs, connection, new Context()));
        } catch (CloneNotSupportedException e) {
            throw new DataAdapterException("Unable to copy the service", e);
        }
    }

    /**
     * Recurses into objects and arrays with two more spaces of indent per level; a field of any
     * other type is skipped.
     */
    private static void printFields(List<Object> fields, String indent) {
        for (Object field : fields) {
            if (field instanceof SwaggerPrimitiveMetaData) {
                SwaggerPrimitiveMetaData primitive = (SwaggerPrimitiveMetaData) field;
                System.out.println(indent + primitive.getName() + ": " + primitive.getFieldType()
                        + (Boolean.TRUE.equals(primitive.getRequired()) ? " (required)" : "")
                        + (primitive.getDefaultValue() == null ? "" : " = " + primitive.getDefaultValue()));
            } else if (field instanceof OpenApiV3Metadata) {
                OpenApiV3Metadata node = (OpenApiV3Metadata) field;
                System.out.println(indent + node.getName() + (node instanceof OpenApiV3ArrayMetadata ? ": array of" : ": object"));
                printFields(node.getElements(), indent + "  ");
            }
        }
    }
}
