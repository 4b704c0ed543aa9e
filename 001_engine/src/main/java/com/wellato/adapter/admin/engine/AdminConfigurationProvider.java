/*
 * Supplies the HTTP client and AdminConfiguration that backend calls use.
 */
package com.wellato.adapter.admin.engine;

import org.apache.http.client.HttpClient;

public interface AdminConfigurationProvider {
    
    public HttpClient getHttpClient();

    public AdminConfiguration getAdminConfiguration();

}
