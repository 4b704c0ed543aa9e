/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.wellato.adapter.commons.utils.events.EventNotifier;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Calls one service over HTTP with JSON: headers from the inputs or their defaults, basic auth from
 * the userid and pwd inputs, the remaining inputs as the body of post, put and patch. The JSON
 * reply becomes the returned map, with the HTTP status under httpStatusCode.
 */
public class HttpJsonRequestProcessor {

    public static final String HTTP_STATUS_CODE = "httpStatusCode";

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final String method;

    private EventNotifier notifier;

    private Map<String, Object> inputMap;

    private String url;

    private Context context;

    private boolean parseErrorResponse;

    private Map<String, ? extends CustomHeader> headers;

    private boolean basicAuth;

    private Map<String, String> responseMap;

    HttpJsonRequestProcessor(String method) {
        this.method = method;
    }

    public HttpJsonRequestProcessor withNotifier(EventNotifier notifier) {
        this.notifier = notifier;
        return this;
    }

    public HttpJsonRequestProcessor withInputMap(Map<String, Object> inputMap) {
        this.inputMap = inputMap;
        return this;
    }

    public HttpJsonRequestProcessor withHttpUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpJsonRequestProcessor withContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * With true, an error reply is parsed like a success and carries the description the spec
     * gives for its status; with false it is thrown.
     */
    public HttpJsonRequestProcessor shouldParseErrorResponse(boolean parseErrorResponse) {
        this.parseErrorResponse = parseErrorResponse;
        return this;
    }

    public HttpJsonRequestProcessor withHeaders(Map<String, ? extends CustomHeader> headers, boolean basicAuth) {
        this.headers = headers;
        this.basicAuth = basicAuth;
        return this;
    }

    public HttpJsonRequestProcessor withResponseMap(Map<String, String> responseMap) {
        this.responseMap = responseMap;
        return this;
    }

    public Map<String, Object> execute() throws DataAdapterException {
        Map<String, Object> body = inputMap == null ? new LinkedHashMap<>() : new LinkedHashMap<>(inputMap);
        HttpRequestBase request = createRequest();
        if (headers != null) {
            for (CustomHeader header : headers.values()) {
                Object value = body.containsKey(header.getName()) ? body.remove(header.getName()) : header.getDefaultValue();
                if (value != null) {
                    request.setHeader(header.getName(), String.valueOf(value));
                }
            }
        }
        if (basicAuth) {
            String credentials = body.remove("userid") + ":" + body.remove("pwd");
            request.setHeader("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (request instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(GSON.toJson(body), ContentType.APPLICATION_JSON));
        }
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            String text = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            boolean success = status >= 200 && status < 300;
            if (!success && !parseErrorResponse) {
                throw new DataAdapterException("HTTP " + status + " from " + url + ": " + text, null, status, status);
            }
            Map<String, Object> result = parse(text);
            result.put(HTTP_STATUS_CODE, status);
            if (!success && responseMap != null && responseMap.containsKey(String.valueOf(status))) {
                result.put("errorDescription", responseMap.get(String.valueOf(status)));
            }
            if (context != null) {
                context.put(HTTP_STATUS_CODE, status);
            }
            return result;
        } catch (IOException e) {
            throw new DataAdapterException("Unable to call " + url + ": " + e.getMessage(), e);
        }
    }

    private HttpRequestBase createRequest() {
        switch (method) {
            case "post":
                return new HttpPost(url);
            case "put":
                return new HttpPut(url);
            case "patch":
                return new HttpPatch(url);
            case "delete":
                return new HttpDelete(url);
            case "head":
                return new HttpHead(url);
            case "options":
                return new HttpOptions(url);
            default:
                return new HttpGet(url);
        }
    }

    /**
     * A JSON object gives its members; any other reply is kept whole under "response".
     */
    private static Map<String, Object> parse(String text) {
        Map<String, Object> result = new HashMap<>();
        if (text.isBlank()) {
            return result;
        }
        try {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                return GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() { }.getType());
            }
            result.put("response", GSON.fromJson(json, Object.class));
        } catch (JsonSyntaxException e) {
            result.put("response", text);
        }
        return result;
    }
}
