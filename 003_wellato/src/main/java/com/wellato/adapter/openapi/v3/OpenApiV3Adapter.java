/*
 * Publishes the descriptive properties of the OpenAPI 3.0 adapter. getAdapterProperties fills one
 * map held by the instance with a name, display name, description and author, and then returns
 * that same map.
 */
package com.wellato.adapter.openapi.v3;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.annotations.Adapter;
import com.wellato.adapter.annotations.AdapterInfo;

import java.util.HashMap;
import java.util.Map;

@Adapter
public class OpenApiV3Adapter {

	private final Map<AdapterPropertyType, Object> adapterProperties = new HashMap<>();

	@AdapterInfo
	public Map<AdapterPropertyType, Object> getAdapterProperties() {
		// Each call puts the same four keys again, so repeated calls overwrite the existing values
		// rather than grow the map.
		adapterProperties.put(AdapterPropertyType.name, "OpenAPIAdapter");
		adapterProperties.put(AdapterPropertyType.displayName, "Open API Adapter");
		adapterProperties.put(AdapterPropertyType.description,
				"OpenAPI (Swagger) adapter lets you to connect to backend APIs that are documented in a OpenAPI 3.0 specification.");
		adapterProperties.put(AdapterPropertyType.author, "Acme Software");
		return adapterProperties;
	}
}
