/*
 * Registers the OpenAPI 2.0 adapter with the platform and supplies its name, display name,
 * description and author as a property map.
 */
package com.wellato.adapter.swagger;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.annotations.Adapter;
import com.wellato.adapter.annotations.AdapterInfo;

import java.util.HashMap;
import java.util.Map;

@Adapter
public class SwaggerAdapter
{
    private final Map<AdapterPropertyType, Object> adapterProperties = new HashMap<>();

    /**
     * Each call writes the same four entries into the shared field and returns that map itself,
     * not a copy.
     */
    @AdapterInfo
    public Map<AdapterPropertyType, Object> getAdapterProperties()
    {
        adapterProperties.put(AdapterPropertyType.name, "SwaggerAdapter");
        adapterProperties.put(AdapterPropertyType.displayName, "Swagger Adapter");
        adapterProperties.put(AdapterPropertyType.description,
            "OpenAPI (Swagger) adapter lets you to connect to backend APIs that are documented in a OpenAPI 2.0 specification.");
        adapterProperties.put(AdapterPropertyType.author, "Example Vendor");
        return adapterProperties;
    }
}
