package com.wellato.adapter.email.engine;

/** 
 * This class holds the backend specific configuration attributes required by the email engine.
 * */
public class EmailConfiguration {
    private final String backendUrl;

    private final String backendToken;


    /**
     * Both values are stored as given, with no null or format check. Callers must supply a usable
     * URL and token.
     */
    public EmailConfiguration(String backendUrl, String backendToken) {
        this.backendUrl = backendUrl;
        this.backendToken = backendToken;
    }

    /**
     * This method returns the email backend server URL
     *
     * @return The email server URL
     * */
    public String getBackendUrl() {
        return backendUrl;
    }

    /**
     * This method returns the backend token used for authentication with backend.
     *
     * @return The token
     * */
    public String getBackendToken() {
        return backendToken;
    }

}
