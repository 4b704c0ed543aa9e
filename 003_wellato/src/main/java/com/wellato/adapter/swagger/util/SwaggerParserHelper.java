/*
 * Turns an uploaded Swagger 2.0 or OpenAPI 3 spec, sent as a single file or a zip, into parsed
 * model objects, and also reads the spec version, default scheme and server details. Each stream
 * entry point wraps the input in a PushbackInputStream, asks ZipReaderHelper.getType whether it is
 * a zip, and then either reads the whole content as text for SwaggerUtils or extracts the zip into
 * a temp folder and tries each found spec file with the library parser. Extracted files live in a
 * folder shared by all calls and are removed in a finally block once a result is chosen. Failures
 * surface as DataAdapterException.
 */
package com.wellato.adapter.swagger.util;

import com.wellato.adapter.commons.utils.FileType;
import com.wellato.adapter.commons.utils.FileUtils;
import com.wellato.adapter.commons.utils.ZipReaderHelper;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.openapi.v3.utils.OpenApiV3Utils;
import com.wellato.adapter.swagger.validate.AbstractOpenApiValidator;
import com.wellato.adapter.swagger.validate.OpenApiV3Validator;
import com.wellato.adapter.swagger.validate.SwaggerValidator;
import com.wellato.mobilefabric.exception.FabricZipException;
import com.wellato.mobilefabric.temenos.Logger;
import com.wellato.mobilefabric.zip.ZipHelper;

import io.swagger.models.Scheme;
import io.swagger.models.Swagger;
import io.swagger.parser.SwaggerParser;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.parser.OpenAPIV3Parser;

import java.io.File;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;

public final class SwaggerParserHelper {

    private static final Logger LOGGER = Logger.getLogger(SwaggerParserHelper.class);
    /**
     * Resolved once at class load from the JVM temp dir, so every extraction from every call
     * shares this folder.
     */
    private static final String OUTPUT_FOLDER = System.getProperty("java.io.tmpdir") + "/Swagger";

    /**
     * Capacity of each PushbackInputStream, which can unread at most this many bytes; the wrapped
     * stream goes to ZipReaderHelper.getType before any parsing reads it.
     */
    private static final int PUSHBACK_BUFFER_SIZE = 4;


    /**
     * Parses, then validates with SwaggerValidator; the validator receives whatever parsing
     * returned, including null when a zip holds no file the parser accepts.
     */
    public static Swagger parseSwaggerFiles(final InputStream inputStream) throws DataAdapterException {
        final Swagger swagger = getSwaggerObjectFromUploadedFile(inputStream);
        final AbstractOpenApiValidator validator = new SwaggerValidator();
        validator.validate(swagger);
        return swagger;
    }

    /**
     * Same sequence for OpenAPI 3, using OpenApiV3Validator.
     */
    public static OpenAPI parseOpenApiV3Files(final InputStream inputStream) throws DataAdapterException {
        final OpenAPI openAPI = getOpenAPIObjectFromUploadedFile(inputStream);
        final AbstractOpenApiValidator validator = new OpenApiV3Validator();
        validator.validate(openAPI);
        return openAPI;
    }

    /**
     * This method returns the version of V2 or V3 swagger files.
     * Ex : "2.0" or "3.0.0"
     *
     * @param inputStream
     * @return the OAS version
     * @throws DataAdapterException
     */
    public static String getSwaggerVersion(final InputStream inputStream) throws DataAdapterException {
        try {
            final PushbackInputStream is = new PushbackInputStream(inputStream, PUSHBACK_BUFFER_SIZE);
            // Any type other than ZIP takes the text branch here, whereas the upload readers below
            // reject types other than ZIP and OTHER.
            ZipReaderHelper.FILETYPE type = ZipReaderHelper.getType(is);
            if (Objects.equals(type, ZipReaderHelper.FILETYPE.ZIP)) {
                final List<Path> swaggerPaths = getAllFilePathsFromZip(is);
                try {
                    // Zip entries are tried as OpenAPI 3 first and Swagger 2.0 second; a single
                    // file below is tried in the opposite order.
                    final OpenAPI openAPI = getOpenAPIObjectFromOpenAPIFilePaths(swaggerPaths);
                    if (openAPI != null) {
                        return openAPI.getOpenapi();
                    }
                    final Swagger swagger = getSwaggerObjectFromSwaggerFilePaths(swaggerPaths);
                    if (swagger != null) {
                        return swagger.getSwagger();
                    }
                } finally {
                    // Extracted files are deleted on every exit from this block, whether a version
                    // was returned or parsing threw.
                    deleteFilePaths(swaggerPaths);
                }

            } else {
                // The stream is read into a string once so both parsers can try the same content.
                final String content = SwaggerUtils.getContent(is);
                final Swagger swagger = SwaggerUtils.getSwagger(content);
                if (swagger != null) {
                    return swagger.getSwagger();
                }
                final OpenAPI openAPI = SwaggerUtils.getOpenAPI(content);
                if (openAPI != null) {
                    return openAPI.getOpenapi();
                }
            }
        } catch (final Exception e) {
            // Every failure is wrapped here, including DataAdapterExceptions such as the empty-zip
            // one, so their message follows this prefix.
            throw new DataAdapterException("Exception while parsing the swagger file. " + e.getMessage(), e);
        }
        // Reached when neither parser produced an object.
        throw new DataAdapterException("Swagger version not found.");
    }

    /**
     * Returns "http" only when the spec lists it and not "https"; otherwise, including when schemes
     * is absent, "https".
     */
    public static String getDefaultSwaggerScheme(final InputStream inputStream) throws DataAdapterException {
        final Swagger swaggerObj = getSwaggerObjectFromUploadedFile(inputStream);
        // Null arrives when a zip holds no file SwaggerParser accepts or when the single-file
        // parse gives null.
        if (Objects.isNull(swaggerObj)) {
            throw new DataAdapterException("Invalid swagger file.");
        }
        final List<Scheme> schemes = swaggerObj.getSchemes();                     //for older swagger spec schemes
        // For example [HTTP, HTTPS] gives "https" and [HTTP] gives "http".
        if (schemes != null && schemes.contains(Scheme.HTTP) && !schemes.contains(Scheme.HTTPS)) {
            return Scheme.HTTP.toValue();
        }
        return Scheme.HTTPS.toValue();
    }

    public static String getOpenApiV3ServerUrl(final OpenAPI openAPI) throws DataAdapterException {
        // Both server helpers reject a null OpenAPI before handing its server list to
        // OpenApiV3Utils.
        if (openAPI == null) {
            throw new DataAdapterException("Open API object is null. Check your uploaded Open API file.");
        }
        return OpenApiV3Utils.getServerUrlFromServerList(openAPI.getServers());
    }

    public static String getOpenApiV3ServerDescription(final OpenAPI openAPI) throws DataAdapterException {
        if (openAPI == null) {
            throw new DataAdapterException("Open API object is null. Check your uploaded Open API file.");
        }
        return OpenApiV3Utils.getServerDescriptionFromServerList(openAPI.getServers());
    }

    public static Swagger getSwaggerObjectFromUploadedFile(final InputStream inputStream) throws DataAdapterException {
        // A null stream skips everything and ends at the "Swagger file is null" exception below.
        if (Objects.nonNull(inputStream)) {
            final PushbackInputStream is = new PushbackInputStream(inputStream, PUSHBACK_BUFFER_SIZE);
            // getType runs before the try, so whatever it throws propagates without the "Failed to
            // parse swagger file." wrapping.
            ZipReaderHelper.FILETYPE type = ZipReaderHelper.getType(is);
            try {
                if (Objects.equals(type, ZipReaderHelper.FILETYPE.ZIP)) {
                    LOGGER.D().debugLog(Logger.T, "Swagger zip uploaded");
                    final List<Path> swaggerFilePaths = getAllFilePathsFromZip(is);
                    try {
                        // The extracted list is deleted in finally even when parsing throws or
                        // returns null.
                        return getSwaggerObjectFromSwaggerFilePaths(swaggerFilePaths);
                    } finally {
                        deleteFilePaths(swaggerFilePaths);
                    }
                } else if (Objects.equals(type, ZipReaderHelper.FILETYPE.OTHER)) {
                    LOGGER.D().debugLog(Logger.T, "Swagger file uploaded");
                    return SwaggerUtils.getSwagger(SwaggerUtils.getContent(is));
                } else {
                    // Only ZIP and OTHER are accepted; any other detected type is refused before
                    // parsing.
                    throw new DataAdapterException("Only json, yaml and zip formats are supported.");
                }
            } catch (final DataAdapterException dae) {
                // Rethrown as is so specific messages, such as the empty-zip one, are not hidden
                // behind the generic message.
                throw dae;
            } catch (final Exception e) {
                throw new DataAdapterException("Failed to parse swagger file.", e);
            }
        }
        throw new DataAdapterException("Swagger file is null");
    }

    public static OpenAPI getOpenAPIObjectFromUploadedFile(final InputStream inputStream) throws DataAdapterException {
        // Mirrors the Swagger reader above step for step, but parses each candidate with the
        // OpenAPI 3 parser and SwaggerUtils.getOpenAPI.
        if (Objects.nonNull(inputStream)) {
            final PushbackInputStream is = new PushbackInputStream(inputStream, PUSHBACK_BUFFER_SIZE);
            ZipReaderHelper.FILETYPE type = ZipReaderHelper.getType(is);
            try {
                if (Objects.equals(type, ZipReaderHelper.FILETYPE.ZIP)) {
                    LOGGER.D().debugLog(Logger.T, "Swagger zip uploaded");
                    final List<Path> openAPIFilePaths = getAllFilePathsFromZip(is);
                    try {
                        return getOpenAPIObjectFromOpenAPIFilePaths(openAPIFilePaths);
                    } finally {
                        deleteFilePaths(openAPIFilePaths);
                    }
                } else if (Objects.equals(type, ZipReaderHelper.FILETYPE.OTHER)) {
                    LOGGER.D().debugLog(Logger.T, "Swagger file uploaded");
                    return SwaggerUtils.getOpenAPI(SwaggerUtils.getContent(is));
                } else {
                    throw new DataAdapterException("Only json, yaml and zip formats are supported.");
                }
            } catch (final DataAdapterException dae) {
                throw dae;
            } catch (final Exception e) {
                throw new DataAdapterException("Failed to parse swagger file.", e);
            }
        }
        throw new DataAdapterException("Swagger file is null");
    }

    protected static Swagger getSwaggerObjectFromSwaggerFilePaths(List<Path> swaggerFilePaths) throws DataAdapterException {
        Swagger swagger = null;
        try {
            // A null or empty list is an error rather than a null result, so callers can tell a
            // zip with no candidate files from one whose files all fail to parse.
            if (CollectionUtils.isEmpty(swaggerFilePaths)) {
                throw new DataAdapterException("Couldn't find any swagger file at root or at first child level");
            }
            // Candidates are tried in list order and the first one SwaggerParser returns non-null
            // for wins; that file is then parsed a second time to produce the result, and null is
            // returned when none parse.
            Optional<Path> filePathOptional = swaggerFilePaths.stream().filter(path -> Objects.nonNull(new SwaggerParser().read(path.toString()))).findFirst();
            if (filePathOptional.isPresent()) {
                swagger = new SwaggerParser().read(filePathOptional.get().toString());
            }
        } catch (DataAdapterException dae) {
            throw dae;
        } catch (Exception e) {
            throw new DataAdapterException("Failed to parse swagger zip.", e);
        }
        return swagger;
    }

    protected static OpenAPI getOpenAPIObjectFromOpenAPIFilePaths(List<Path> openAPIFilePaths) throws DataAdapterException {
        OpenAPI openAPI = null;
        try {
            // Same selection rule as the Swagger 2.0 version, with OpenAPIV3Parser deciding which
            // file parses.
            if (CollectionUtils.isEmpty(openAPIFilePaths)) {
                throw new DataAdapterException("Couldn't find any open api file at root or at first child level");
            }
            Optional<Path> filePathOptional = openAPIFilePaths.stream().filter(path -> Objects.nonNull(new OpenAPIV3Parser().read(path.toString()))).findFirst();
            if (filePathOptional.isPresent()) {
                openAPI = new OpenAPIV3Parser().read(filePathOptional.get().toString());
            }
        } catch (DataAdapterException dae) {
            throw dae;
        } catch (Exception e) {
            throw new DataAdapterException("Failed to parse swagger zip.", e);
        }
        return openAPI;
    }

    /**
     * Callers must hand the returned list to deleteFilePaths in a finally block, or the extracted
     * files stay in the temp folder. When the zip holds no spec file, the extracted folder is
     * removed here, since the empty list names nothing to delete.
     */
    protected static List<Path> getAllFilePathsFromZip(final PushbackInputStream pis) throws FabricZipException, DataAdapterException {
        // The path unzipFile returns is searched for files FileUtils classifies as SWAGGER.
        String filePath = ZipHelper.unzipFile(pis, OUTPUT_FOLDER);
        List<Path> filePaths = FileUtils.getAllMainResourcePaths(filePath, FileType.SWAGGER);
        if (filePaths.isEmpty()) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(filePath));
        }
        return filePaths;
    }

    private static void deleteFilePaths(List<Path> filePaths) {
        // An empty list deletes nothing; getAllFilePathsFromZip has already removed the folder in
        // that case.
        if (CollectionUtils.isNotEmpty(filePaths)) {
            filePaths.forEach(path -> org.apache.commons.io.FileUtils.deleteQuietly(path.toFile()));
            // After the files, the directory holding the first listed file is removed with all its
            // contents; only that one parent is targeted, so directories outside it are left in
            // place.
            org.apache.commons.io.FileUtils.deleteQuietly(filePaths.get(0).getParent().toFile());
        }
    }

    private SwaggerParserHelper() {
    }
}
