/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The values the caller hands to one adapter call, by name.
 */
public class Context {

    private final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
