/*
 * Tests the Swagger 2.0 adapter against bundled pet-store and shop specs and small inline ones:
 * version and scheme detection, one service per path and method, input, output and header fields,
 * security handling, exploration, invocation and refusal of files that are not valid 2.0. Services
 * are built by connect, which sets the upload stream before initialise parses it. Invocation tests
 * fill the {petHost} placeholder through a dynamic property, or override host, base path and
 * scheme on the connection, so the request reaches an EchoServer.
 */
package com.wellato.adapter.swagger;

import static com.wellato.adapter.EchoServer.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.EchoServer;
import com.wellato.adapter.Fields;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.swagger.util.SwaggerParserHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SwaggerAdapterTest {

    private static final String PETS = "/swagger/pets.json";

    /**
     * In this adapter the expected order puts tags before owner, unlike the OpenAPI 3.0 test.
     */
    private static final String PET_FIELDS = "id:INT, name:STRING, weight:DOUBLE, tags[label:STRING], owner{name:STRING, address{city:STRING}}";

    /** Lists both schemes, asks for basic auth globally, and has operations with their own security lists. */
    private static final String SHOP = "/swagger/shop.json";

    private static SwaggerConnectionManager connect(InputStream upload, Map<String, Object> dynamicProperties)
            throws DataAdapterException {
        SwaggerConnectionManager connection = new SwaggerConnectionManager();
        // The upload has to be set before initialise, which reads it; dynamicProperties may be
        // null.
        connection.setZipName(upload);
        connection.initialise(dynamicProperties);
        return connection;
    }

    private static SwaggerConnectionManager pets() throws DataAdapterException {
        // tenant=acme is a dynamic property; the invoke test expects it at the head of the query
        // and the fields test expects it absent from the inputs.
        return connect(EchoServer.resource(PETS), map("tenant", "acme"));
    }

    private static InputStream text(String content) {
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void getSwaggerVersionReadsJsonYamlAndZip() throws Exception {
        // The same version comes from JSON, YAML and a zipped upload.
        assertEquals("2.0", SwaggerParserHelper.getSwaggerVersion(EchoServer.resource(PETS)));
        assertEquals("2.0", SwaggerParserHelper.getSwaggerVersion(EchoServer.resource("/swagger/pets.yaml")));
        assertEquals("2.0", SwaggerParserHelper.getSwaggerVersion(EchoServer.zipped(PETS)));
    }

    @Test
    void adapterPropertiesNameTheSwaggerAdapter() {
        Map<AdapterPropertyType, Object> properties = new SwaggerAdapter().getAdapterProperties();
        assertEquals("SwaggerAdapter", properties.get(AdapterPropertyType.name));
        assertEquals("Swagger Adapter", properties.get(AdapterPropertyType.displayName));
    }

    @Test
    void theSchemeIsHttpOnlyWhenTheSpecListsItAndNotHttps() throws DataAdapterException {
        // pets.json lists only http, so http is chosen; the YAML spec and SHOP give https, and
        // SHOP lists both schemes.
        assertEquals("http", SwaggerParserHelper.getDefaultSwaggerScheme(EchoServer.resource(PETS)));
        assertEquals("https", SwaggerParserHelper.getDefaultSwaggerScheme(EchoServer.resource("/swagger/pets.yaml")));
        assertEquals("https", SwaggerParserHelper.getDefaultSwaggerScheme(EchoServer.resource(SHOP)));
        // The chosen scheme is the one built into each service's URL.
        assertEquals("https://shop/open", connect(EchoServer.resource(SHOP), null).getSwaggerMap().get("open").getUrl());
    }

    @Test
    void anOperationsOwnSecurityListReplacesTheGlobalOne() throws DataAdapterException {
        SwaggerConnectionManager connection = connect(EchoServer.resource(SHOP), null);
        // The open operation's own security list replaces the global basic auth, so it is
        // unprotected and gets no userid or pwd inputs.
        assertFalse(connection.getSwaggerMap().get("open").isBasicAuthProtected());
        assertEquals("", Fields.of(connection.getSwaggerMap().get("open").getInputTypes()));
        // The again operation lists basic auth itself and gets both credential inputs.
        assertEquals("userid:STRING, pwd:STRING", Fields.of(connection.getSwaggerMap().get("again").getInputTypes()));
    }

    @Test
    void initialiseBuildsOneServicePerPathAndMethod() throws DataAdapterException {
        List<String> services = pets().getSwaggerMap().values().stream()
                .map(s -> s.getServiceName() + " " + s.getMethod() + " " + s.getUrl() + " " + s.getVersion())
                .collect(Collectors.toList());
        // The expected list fixes names and map order; URLs keep the {petHost} placeholder, which
        // a petHost dynamic property fills at invoke time.
        assertEquals(Arrays.asList("getPet get http://{petHost}/v1/pets/{petId} 1.0", "listPets get http://{petHost}/v1/pets 1.0",
                "post_pets post http://{petHost}/v1/pets 1.0", "post_pets__petId__photos post http://{petHost}/v1/pets/{petId}/photos 1.0"),
                services);
    }

    @Test
    void initialiseReadsYamlAndZip() throws Exception {
        SwaggerService yaml = connect(EchoServer.resource("/swagger/pets.yaml"), null).getSwaggerMap().get("get_pets__petId_");
        // The YAML spec's service URL takes the https scheme and the localhost host.
        assertEquals("https://localhost/pets/{petId}", yaml.getUrl());
        assertEquals("id:INT, name:STRING", Fields.of(yaml.getOutputTypes()));
        assertEquals(pets().getSwaggerMap().keySet(), connect(EchoServer.zipped(PETS), null).getSwaggerMap().keySet());
    }

    @Test
    void pathQueryAndHeaderParametersLeaveOutDynamicProperties() throws DataAdapterException {
        SwaggerService getPet = pets().getSwaggerMap().get("getPet");
        // verbose carries its default false; the tenant parameter is left out of the inputs
        // because a dynamic property supplies it.
        assertEquals("petId:INT!, verbose:BOOLEAN=false", Fields.of(getPet.getInputTypes()));
        // Only X-Request-Id has a default, the value test that the invoke test later sees sent.
        assertEquals("{Accept=null, Authorization=null, Content-Type=null, X-Request-Id=test}", Fields.headers(getPet));
        // The list of headers holds the same four names as the header map.
        assertEquals(4, getPet.getListOfHeaders().size());
        assertEquals(map("404", "Pet not found", "500", "Server error"), new HashMap<>(getPet.getResponseMap()));
    }

    @Test
    void basicSecurityAndABodyGiveUseridPwdAndTheSchemaFields() throws DataAdapterException {
        SwaggerService post = pets().getSwaggerMap().get("post_pets");
        assertTrue(post.isBasicAuthProtected());
        assertEquals("userid:STRING, pwd:STRING, " + PET_FIELDS, Fields.of(post.getInputTypes()));
        assertEquals("{Accept=null, Content-Type=null}", Fields.headers(post));
        // getPet has a response map while post_pets gets null rather than an empty map, so callers
        // must allow for null.
        assertNull(post.getResponseMap());
    }

    @Test
    void formDataAndOauth2GiveAnInputAndAnAuthorizationHeader() throws DataAdapterException {
        SwaggerService photos = pets().getSwaggerMap().get("post_pets__petId__photos");
        // The form field caption becomes an input with default none, next to the required path
        // petId.
        assertEquals("petId:INT!, caption:STRING=none", Fields.of(photos.getInputTypes()));
        // The oauth2 scheme shows up as an Authorization header with no default.
        assertEquals("{Accept=null, Authorization=null, Content-Type=null}", Fields.headers(photos));
    }

    @Test
    void outputsFollowRefsIntoNestedObjectsAndArrays() throws DataAdapterException {
        SwaggerConnectionManager connection = pets();
        assertEquals(PET_FIELDS, Fields.of(connection.getSwaggerMap().get("getPet").getOutputTypes()));
        assertEquals(PET_FIELDS, Fields.of(connection.getSwaggerMap().get("listPets").getOutputTypes()));
        // An operation with no response schema has no output fields.
        assertEquals("", Fields.of(connection.getSwaggerMap().get("post_pets__petId__photos").getOutputTypes()));
    }

    @Test
    void exploreGivesOneGroupNamedAfterTheTitleHoldingTheServices() throws DataAdapterException {
        SwaggerConnectionManager connection = pets();
        SwaggerMetaDataExplorer explorer = new SwaggerMetaDataExplorer();
        List<SwaggerFile> groups = explorer.getAllGroups(connection);
        assertEquals(1, groups.size());
        assertEquals("Pet store", groups.get(0).getApiTitle());
        // getPaths takes the group as well as the connection, and keeps the service map's order.
        assertEquals(Arrays.asList("getPet", "listPets", "post_pets", "post_pets__petId__photos"), explorer
                .getPaths(connection, groups.get(0)).stream().map(SwaggerService::getServiceName).collect(Collectors.toList()));
    }

    @Test
    void fetchResourceDetailsGivesAServiceItsFields() throws DataAdapterException {
        SwaggerService listPets = new SwaggerService("listPets");
        new SwaggerMetaDataExplorer().fetchResourceDetails(pets(), listPets);
        // limit carries its default 10 as an INT input.
        assertEquals("limit:INT=10", Fields.of(listPets.getInputTypes()));
        assertEquals(PET_FIELDS, Fields.of(listPets.getOutputTypes()));
    }

    @Test
    void invokeFillsPathQueryAndHeadersFromInputDefaultsAndDynamicProperties() throws Exception {
        try (EchoServer echo = new EchoServer()) {
            // petHost replaces the placeholder in the URL with the echo server's host and port;
            // tenant is passed along into the query.
            SwaggerConnectionManager connection = connect(EchoServer.resource(PETS), map("tenant", "acme", "petHost", echo.host()));
            Context context = new Context();
            Map<String, Object> result = connection.getSwaggerMap().get("getPet")
                    .invoke(map("petId", 7, "Authorization", "key-1"), connection, context);
            assertEquals("GET", result.get("method"));
            assertEquals("/v1/pets/7", result.get("path"));
            // tenant comes from the dynamic property and verbose from its default, even though
            // neither was an input.
            assertEquals("tenant=acme&verbose=false", result.get("query"));
            assertEquals("key-1", result.get("Authorization"));
            // X-Request-Id was not given, so its default test is sent.
            assertEquals("test", result.get("X-Request-Id"));
            // Besides the echoed body fields, the result carries the HTTP status code.
            assertEquals(200, result.get("httpStatusCode"));
        }
    }

    @Test
    void invokeSendsBasicAuthAndTheOtherInputsAsAJsonBody() throws Exception {
        try (EchoServer echo = new EchoServer()) {
            SwaggerConnectionManager connection = connect(EchoServer.resource(PETS), map("petHost", echo.host()));
            Map<String, Object> result = connection.getSwaggerMap().get("post_pets")
                    .invoke(map("userid", "u", "pwd", "p", "name", "Rex", "id", 3), connection, new Context());
            // Basic auth turns the userid and pwd inputs into a Basic Authorization header.
            assertEquals("Basic dTpw", result.get("Authorization"));
            // The body holds the remaining inputs, and the echoed number comes back as a Long,
            // hence 3L.
            assertEquals(map("name", "Rex", "id", 3L), result.get("body"));
        }
    }

    @Test
    void hostUrlAndBasePathOnTheConnectionInvokeACopy() throws Exception {
        try (EchoServer echo = new EchoServer()) {
            SwaggerConnectionManager connection = connect(EchoServer.resource(PETS), null);
            // Host, base path and scheme on the connection replace those from the spec, so the
            // {petHost} placeholder needs no dynamic property here.
            connection.setHostURL(echo.host());
            connection.setBasePath("/v2");
            connection.setScheme("http");
            Map<String, Object> result = connection.getSwaggerMap().get("listPets").invoke(new HashMap<>(), connection, new Context());
            // The base path /v2 replaces the spec's /v1.
            assertEquals("/v2/pets", result.get("path"));
            // No inputs are given, so the query holds only the default limit.
            assertEquals("limit=10", result.get("query"));
            // The service in the map keeps the spec's URL, so invoke worked on a copy.
            assertEquals("http://{petHost}/v1/pets", connection.getSwaggerMap().get("listPets").getUrl());
        }
    }

    @Test
    void aMissingPathValueIsRefused() throws DataAdapterException {
        // petHost is set so that the URL has a host; the exact message shows the missing path
        // value is reported rather than any connection error.
        SwaggerConnectionManager connection = connect(EchoServer.resource(PETS), map("petHost", "localhost"));
        DataAdapterException e = assertThrows(DataAdapterException.class,
                () -> connection.getSwaggerMap().get("getPet").invoke(new HashMap<>(), connection, new Context()));
        assertEquals("Value of petId is missing.", e.getMessage());
    }

    @Test
    void aSelfReferencingSchemaIsRefused() {
        DataAdapterException e = assertThrows(DataAdapterException.class,
                () -> connect(EchoServer.resource("/swagger/selfref.json"), null));
        // The message starts with the schema cycle found, here Node.
        assertTrue(e.getMessage().startsWith("Self referencing in swagger found for schema:[Node]"));
    }

    @Test
    void filesThatAreNoSwagger20AreRefusedWithTheirValidationMessage() {
        // Each case pairs a file body with a fragment its error must contain: an old version, an
        // empty paths object, a missing info block and text that is not JSON or YAML.
        String[][] cases = {
            {"{\"swagger\": \"1.2\", \"info\": {\"title\": \"t\", \"version\": \"1\"}, \"paths\": {\"/a\": {}}}", "Unsupported Swagger version"},
            {"{\"swagger\": \"2.0\", \"info\": {\"title\": \"t\", \"version\": \"1\"}, \"paths\": {}}", "missing required properties ([\"paths\"])"},
            {"{\"swagger\": \"2.0\", \"paths\": {\"/a\": {}}}", "missing required properties ([\"info\"])"},
            {"just some text", "Unable to read content"},
        };
        for (String[] c : cases) {
            DataAdapterException e = assertThrows(DataAdapterException.class, () -> connect(text(c[0]), null));
            // Every refusal shares the same prefix; the message is passed as the failure text so a
            // mismatch shows what came back.
            assertTrue(e.getMessage().startsWith("Invalid Swagger File: \n[error]:") && e.getMessage().contains(c[1]), e.getMessage());
        }
    }
}
