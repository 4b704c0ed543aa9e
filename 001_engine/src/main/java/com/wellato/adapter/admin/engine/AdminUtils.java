/*
 * Static helpers shared by the rule calls. They fetch the configuration provider from the request
 * Context, parse backend JSON with Gson, send a request carrying the backend token, and pick the
 * environment id.
 */
package com.wellato.adapter.admin.engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.adapter.model.Context;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AdminUtils {

	private static final Logger LOGGER = LogManager.getLogger(AdminUtils.class);

	private static final String AUTHORIZATION_HEADER = "X-Kony-Authorization";

	private AdminUtils() {
	}

	public static AdminConfigurationProvider getAdminConfigurationProvider(Context context) {
		// The cast throws ClassCastException if the Context holds some other type under this key.
		return (AdminConfigurationProvider) context.get(FabricAdminAdapterConstants.ADMIN_CONFIGURATION_PROVIDER);
	}

	public static JsonArray parseJsonArrayBackendResponse(String task, String responseString) {
		// Gson throws JsonSyntaxException for malformed text and IllegalStateException when the
		// top level is not an array. Neither is caught here.
		return JsonParser.parseString(responseString).getAsJsonArray();
	}

	public static JsonObject parseJsonObjectBackendResponse(String task, String responseBody)
			throws AdminEngineException {
		return JsonParser.parseString(responseBody).getAsJsonObject();
	}

	public static HttpResponse addAuthorizationAndSendBackendRequest(HttpUriRequest request, HttpClient client,
			AdminConfiguration configuration, String task) throws AdminEngineException {
		try {
			LOGGER.debug("Adding backend S2S token to request");
			// setHeader replaces any existing header of this name, so a value the caller set is
			// overwritten by the configured token.
			request.setHeader(AUTHORIZATION_HEADER,
					configuration.getBackendToken());
			
			return client.execute(request);
		} catch (IOException e) {
			LOGGER.error("Error occurred while executing request.", e);
			// -1 stands for the missing HTTP status, since the request failed before any reply.
			// The task text fills {0}.
			throw new AdminEngineException(AdminEngineErrorCode.ADMIN_BACKEND_ERROR, e, -1, task, e.getMessage());
		}
	}

	public static String getEnvironmentId(String envId, AdminConfiguration adminConfiguration) {
		LOGGER.debug("Environment ID received in payload: {}, in adminConfiguration: {}", envId,
				adminConfiguration.getEnvId());
		// A null, empty or whitespace-only payload value falls back to the configuration: "  "
		// gives the configured id, while "dev" stays "dev".
		return (StringUtils.isNotBlank(envId) ? envId : adminConfiguration.getEnvId());
	}

}
