package com.wellato.adapter.email.engine;

import org.apache.http.client.HttpClient;

/**
 * This interface provides methods to be implemented by the integrating applications to help in
 * providing the email configuration and the http client used to invoke backend service.
 */
public interface EmailConfigurationProvider {

    /**
     * Returns the http client to be used for sending email.
     *
     * @return The http client to use
     */
    HttpClient getHttpClient();

    /**
     * This method should provide the configuration properties to consider for sending email.
     *
     * @return The configuration properties
     */
    EmailConfiguration getEmailConfiguration();

}
