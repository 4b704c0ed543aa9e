/*
 * Immutable holder of the backend address, the token AdminUtils puts into the authorization
 * header, and the environment id used when a request gives none.
 */
package com.wellato.adapter.admin.engine;

public class AdminConfiguration {

    private final String backendUrl;
    private final String backendToken;
    private final String envId; // environment id to be used if not provided in request param
        
    public AdminConfiguration(String backendUrl, String backendToken, String envId) {
        this.backendUrl = backendUrl;
        this.backendToken = backendToken;
        this.envId = envId;
    }

	public String getBackendUrl() {
		return backendUrl;
	}

	public String getBackendToken() {
		return backendToken;
	}

	public String getEnvId() {
		return envId;
	}

}
