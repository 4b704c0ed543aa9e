/*
 * Tests the OpenAPI 3.0 adapter against bundled pet-store specs and small generated ones: version
 * detection, connection defaults, one service per path and method, input, output and header
 * fields, exploration, invocation and refusal of specs it cannot serve. Most tests go through
 * connect, which sets the upload stream before initialise parses it. Invocation tests repoint the
 * connection's server URL at an EchoServer and check what arrived there. Field lists are compared
 * as Fields text, so the expected strings fix both names and order.
 */
package com.wellato.adapter.openapi.v3;

import static com.wellato.adapter.EchoServer.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.EchoServer;
import com.wellato.adapter.Fields;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.openapi.v3.schema.OpenApiV3ArraySchema;
import com.wellato.adapter.swagger.util.SwaggerParserHelper;
import com.wellato.adapter.swagger.validate.OpenApiV3Validator;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.ArraySchema;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class OpenApiV3AdapterTest {

    private static final String PETS = "/openapi/pets.yaml";

    /**
     * Expected pet fields in Fields notation: owner is an object nesting address, and tags is an
     * array whose items carry one label field.
     */
    private static final String PET_FIELDS = "id:INT, name:STRING, weight:DOUBLE, owner{name:STRING, address{city:STRING}}, tags[label:STRING]";

    private static OpenApiV3ConnectionManager connect(InputStream upload, Map<String, Object> dynamicProperties)
            throws DataAdapterException {
        OpenApiV3ConnectionManager connection = new OpenApiV3ConnectionManager();
        // The upload has to be set before initialise, which reads it; dynamicProperties may be
        // null, as several tests pass.
        connection.setZipName(upload);
        connection.initialise(dynamicProperties);
        return connection;
    }

    private static OpenApiV3ConnectionManager pets() throws DataAdapterException {
        // tenant=acme is a dynamic property; the invoke test later expects it at the head of the
        // query string.
        return connect(EchoServer.resource(PETS), map("tenant", "acme"));
    }

    /** A one-path spec with the given parts in place of its defaults. */
    private static InputStream spec(String openapi, String servers, String parameters, String schema, String components) {
        // Builds one GET on /a/{id} whose 200 response carries the given schema; with GOOD this is
        // version 3.0.3, one localhost server, a required string path id, a string response and a
        // self-referencing Node component.
        String yaml = "openapi: " + openapi + "\ninfo: {title: t, version: \"1\"}\nservers: " + servers + "\npaths:\n  /a/{id}:\n"
                + "    get:\n      parameters: " + parameters + "\n      responses:\n        \"200\":\n          description: ok\n"
                + "          content: {application/json: {schema: " + schema + "}}\ncomponents: " + components + "\n";
        return new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The baseline parts in spec's argument order: version, servers, parameters, response schema,
     * components. Node refers to itself, yet the last refusal case shows it is refused only once
     * the response schema points at it.
     */
    private static final String[] GOOD = {"3.0.3", "[{url: \"http://localhost\"}]",
        "[{name: id, in: path, required: true, schema: {type: string}}]", "{type: string}",
        "{schemas: {Node: {type: object, properties: {child: {$ref: \"#/components/schemas/Node\"}}}}}"};

    private static String refused(int part, String value) {
        // Cloning keeps the shared GOOD array intact, so each call swaps exactly one part.
        String[] parts = GOOD.clone();
        parts[part] = value;
        // Returns the message of the exception connect must throw; e.g. part 2 set to a cookie
        // parameter gives Unsupported parameter type:cookie.
        return assertThrows(DataAdapterException.class,
                () -> connect(spec(parts[0], parts[1], parts[2], parts[3], parts[4]), null)).getMessage();
    }

    @Test
    void getSwaggerVersionReadsYamlJsonAndZip() throws Exception {
        assertEquals("3.0.3", SwaggerParserHelper.getSwaggerVersion(EchoServer.resource(PETS)));
        // The JSON spec declares 3.0.1, showing the version is read from the file rather than
        // assumed.
        assertEquals("3.0.1", SwaggerParserHelper.getSwaggerVersion(EchoServer.resource("/openapi/pets.json")));
        // The zip holds the spec one folder down, and the version is still found.
        assertEquals("3.0.3", SwaggerParserHelper.getSwaggerVersion(EchoServer.zipped(PETS)));
    }

    @Test
    void adapterPropertiesNameTheOpenApiAdapter() {
        Map<AdapterPropertyType, Object> properties = new OpenApiV3Adapter().getAdapterProperties();
        assertEquals("OpenAPIAdapter", properties.get(AdapterPropertyType.name));
        assertEquals("Open API Adapter", properties.get(AdapterPropertyType.displayName));
    }

    @Test
    void theConnectionDefaultsAreTheFirstServer() throws DataAdapterException {
        OpenAPI openAPI = SwaggerParserHelper.getOpenAPIObjectFromUploadedFile(EchoServer.resource(PETS));
        // Both values come from the spec's first server entry.
        assertEquals("http://localhost/v3", SwaggerParserHelper.getOpenApiV3ServerUrl(openAPI));
        assertEquals("Local", SwaggerParserHelper.getOpenApiV3ServerDescription(openAPI));
    }

    @Test
    void initialiseBuildsOneServicePerPathAndMethodOnTheFirstServer() throws DataAdapterException {
        List<String> services = pets().getOpenApiServiceMap().values().stream()
                .map(s -> s.getServiceName() + " " + s.getMethod() + " " + s.getUrl() + " " + s.getVersion())
                .collect(Collectors.toList());
        // The expected list fixes both the service names and the iteration order of the service
        // map; each URL joins the first server's URL with the path and keeps {petId} unfilled.
        assertEquals(Arrays.asList("getPet get http://localhost/v3/pets/{petId} 2.0", "get_pets get http://localhost/v3/pets 2.0",
                "addDog post http://localhost/v3/pets 2.0", "putContact put http://localhost/v3/contacts 2.0"), services);
    }

    @Test
    void initialiseReadsJsonAndZip() throws Exception {
        // The service is looked up by the key the adapter gave the JSON spec's GET; it has one
        // required INT input and a flat two-field output.
        OpenApiV3Service json = connect(EchoServer.resource("/openapi/pets.json"), null).getOpenApiServiceMap().get("get_pets__petid_");
        assertEquals("petId:INT!", Fields.of(json.getInputTypes()));
        assertEquals("id:INT, name:STRING", Fields.of(json.getOutputTypes()));
        // A zipped upload must yield the same service keys as the plain file.
        assertEquals(pets().getOpenApiServiceMap().keySet(), connect(EchoServer.zipped(PETS), null).getOpenApiServiceMap().keySet());
    }

    @Test
    void parametersHeadersAndResponsesOfAService() throws DataAdapterException {
        OpenApiV3Service getPet = pets().getOpenApiServiceMap().get("getPet");
        assertEquals("petId:INT!, verbose:BOOLEAN", Fields.of(getPet.getInputTypes()));
        // Accept carries the default application/json, while Authorization and X-Request-Id have
        // no default.
        assertEquals("{Accept=application/json, Authorization=null, X-Request-Id=null}", Fields.headers(getPet));
        // Only the 404 and 500 descriptions are expected, so the 200 response does not show up in
        // this map.
        assertEquals(map("404", "Pet not found", "500", "Server error"), new HashMap<>(getPet.getResponseMap()));
        assertEquals(PET_FIELDS, Fields.of(getPet.getOutputTypes()));
    }

    @Test
    void anAllOfBodyWithItsOwnBasicSecurityInPlaceOfTheGlobalBearerGivesUseridPwdAndEveryPartsFields() throws DataAdapterException {
        OpenApiV3Service addDog = pets().getOpenApiServiceMap().get("addDog");
        assertTrue(addDog.isBasicAuthProtected());
        // Inputs start with userid and pwd for basic auth, then every field of the allOf parts in
        // turn, which puts breed after the pet fields.
        assertEquals("userid:STRING, pwd:STRING, " + PET_FIELDS + ", breed:STRING", Fields.of(addDog.getInputTypes()));
        assertEquals(PET_FIELDS + ", breed:STRING", Fields.of(addDog.getOutputTypes()));
        // No Authorization header is listed: this operation's basic security replaces the global
        // bearer scheme, and its credentials travel as the userid and pwd inputs.
        assertEquals("{Accept=application/json, Content-Type=application/json}", Fields.headers(addDog));
    }

    @Test
    void aOneOfPropertyWrapsEachAlternativeAndOauth2AddsAuthorization() throws DataAdapterException {
        OpenApiV3Service putContact = pets().getOpenApiServiceMap().get("putContact");
        // The oneOf property appears once per alternative, each under the same name contact.
        assertEquals("contact{email:STRING}, contact{phone:STRING}", Fields.of(putContact.getInputTypes()));
        // The oauth2 scheme shows up as an Authorization header with no default.
        assertEquals("{Authorization=null, Content-Type=application/json}", Fields.headers(putContact));
    }

    @Test
    void aWildcardArrayResponseAndAnApiKeyHeader() throws DataAdapterException {
        OpenApiV3Service listPets = pets().getOpenApiServiceMap().get("get_pets");
        // An array response on a wildcard media type still yields the item's fields, the same as
        // the single pet response.
        assertEquals(PET_FIELDS, Fields.of(listPets.getOutputTypes()));
        assertEquals("{Authorization=null}", Fields.headers(listPets));
    }

    @Test
    void exploreGivesOneGroupNamedAfterTheTitleHoldingTheServices() throws DataAdapterException {
        OpenApiV3ConnectionManager connection = pets();
        OpenApiV3MetadataExplorer explorer = new OpenApiV3MetadataExplorer();
        // One group holds every service, named after the spec's title.
        assertEquals(Arrays.asList("Pet store"),
                explorer.getAllGroups(connection).stream().map(OpenApiV3File::getApiTitle).collect(Collectors.toList()));
        // The explorer lists the services in the same order as the connection's service map.
        assertEquals(Arrays.asList("getPet", "get_pets", "addDog", "putContact"),
                explorer.getPaths(connection).stream().map(OpenApiV3Service::getServiceName).collect(Collectors.toList()));
    }

    @Test
    void fetchResourceDetailsGivesAServiceItsFields() throws DataAdapterException {
        // A service that has only a name gets its fields once fetchResourceDetails matches it
        // against the connection.
        OpenApiV3Service getPet = new OpenApiV3Service("getPet");
        new OpenApiV3MetadataExplorer().fetchResourceDetails(pets(), getPet);
        assertEquals("petId:INT!, verbose:BOOLEAN", Fields.of(getPet.getInputTypes()));
        assertEquals(PET_FIELDS, Fields.of(getPet.getOutputTypes()));
    }

    @Test
    void invokeOnTheConnectionsServerUrlFillsPathQueryAndHeadersAndLeavesTheServiceAsItWas() throws Exception {
        try (EchoServer echo = new EchoServer()) {
            OpenApiV3ConnectionManager connection = pets();
            // The server URL set on the connection wins over the one in the spec, so /v9 replaces
            // /v3 in the path sent.
            connection.setServerURL("http://" + echo.host() + "/v9");
            Map<String, Object> result = connection.getOpenApiServiceMap().get("getPet")
                    .invoke(map("petId", 7, "verbose", true, "X-Request-Id", "r1"), connection, new Context());
            assertEquals("/v9/pets/7", result.get("path"));
            // The tenant dynamic property comes before verbose in the query.
            assertEquals("tenant=acme&verbose=true", result.get("query"));
            assertEquals("r1", result.get("X-Request-Id"));
            assertEquals("application/json", result.get("Accept"));
            // The service kept in the map still holds the spec's URL with {petId}, so invoke
            // worked on a copy.
            assertEquals("http://localhost/v3/pets/{petId}", connection.getOpenApiServiceMap().get("getPet").getUrl());
        }
    }

    @Test
    void invokeSendsBasicAuthAndAJsonBody() throws Exception {
        try (EchoServer echo = new EchoServer()) {
            OpenApiV3ConnectionManager connection = pets();
            connection.setServerURL("http://" + echo.host());
            Map<String, Object> result = connection.getOpenApiServiceMap().get("addDog")
                    .invoke(map("userid", "u", "pwd", "p", "breed", "collie"), connection, new Context());
            assertEquals("POST", result.get("method"));
            // Basic auth turns the userid and pwd inputs into a Basic Authorization header.
            assertEquals("Basic dTpw", result.get("Authorization"));
            // The body carries only breed: userid and pwd went into the header and not the JSON
            // body.
            assertEquals(map("breed", "collie"), result.get("body"));
        }
    }

    @Test
    void aMissingPathValueIsRefused() throws DataAdapterException {
        OpenApiV3ConnectionManager connection = pets();
        DataAdapterException e = assertThrows(DataAdapterException.class,
                () -> connection.getOpenApiServiceMap().get("getPet").invoke(new HashMap<>(), connection, new Context()));
        assertEquals("Value of petId is missing.", e.getMessage());
    }

    @Test
    void specsTheAdapterCannotServeAreRefused() {
        // Each case swaps one part of GOOD: a 3.1 version, a templated server URL, an
        // openIdConnect scheme, a cookie parameter, a reference to an absent schema and a
        // reference to the self-referencing Node.
        assertTrue(refused(0, "3.1.0").contains("Unsupported OpenAPI version. Supported version is 3.0.x"));
        assertTrue(refused(1, "[{url: \"http://{host}/v1\"}]").contains("Parameterized Server Url is not supported"));
        assertTrue(refused(4, "{securitySchemes: {oid: {type: openIdConnect, openIdConnectUrl: \"http://localhost/oid\"}}}")
                .contains("openIdConnect security scheme is not supported"));
        assertEquals("Unsupported parameter type:cookie", refused(2, "[{name: c, in: cookie, schema: {type: string}}]"));
        assertEquals("Schema definition not present for referenced schema : Missing", refused(3, "{$ref: \"#/components/schemas/Missing\"}"));
        assertTrue(refused(3, "{$ref: \"#/components/schemas/Node\"}").startsWith("Self referencing in openAPI file found for schema:[Node]"));
    }

    /** The parser gives a spec without servers a "/" server and an array without items a plain schema. */
    @Test
    void noServersAndAnArrayWithoutItemsAreRefused() throws DataAdapterException {
        OpenAPI openAPI = SwaggerParserHelper.getOpenAPIObjectFromUploadedFile(EchoServer.resource(PETS));
        // The validator is called directly on the parsed model so that the servers list can be
        // removed after parsing.
        openAPI.setServers(null);
        assertTrue(assertThrows(DataAdapterException.class, () -> new OpenApiV3Validator().validate(openAPI)).getMessage()
                .contains("object has missing required properties ([\"servers\"])"));
        // processSchema is called directly on an ArraySchema with no items, the case a parsed spec
        // does not give.
        assertEquals("Empty array schema definition present. Unable to parse.", assertThrows(DataAdapterException.class,
                () -> new OpenApiV3ArraySchema("tags").processSchema(new OpenApiV3Service("s"), new ArraySchema(), "tags", null,
                        new ArrayList<>(), null)).getMessage());
    }
}
