/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.utils.events;

import java.util.Map;

/**
 * Base of every connection manager: holds the dynamic connection properties the server passes at
 * initialisation.
 */
public abstract class AbstractConnectionManager {

    private Map<String, Object> dynamicConnectionProperties;

    public void setDynamicConnectionProperties(Map<String, Object> dynamicConnectionProperties) {
        this.dynamicConnectionProperties = dynamicConnectionProperties;
    }

    public boolean isDynamicConnectionProperty(String name) {
        return dynamicConnectionProperties != null && dynamicConnectionProperties.containsKey(name);
    }

    public Object getDynamicConnectionProperty(String name) {
        return dynamicConnectionProperties == null ? null : dynamicConnectionProperties.get(name);
    }
}
