/*
 * Exposes the connection's parsed services to the metadata browser in three steps. getAllGroups
 * returns one group for the whole document. getPaths lists the services the connection manager
 * built. fetchResourceDetails copies input and output types from the stored service of the same
 * name onto the service passed in. All three read state prepared by
 * OpenApiV3ConnectionManager.initialise, and each throws DataAdapterException when the manager is
 * null.
 */
package com.wellato.adapter.openapi.v3;

import com.wellato.adapter.annotations.meta.Explore;
import com.wellato.adapter.annotations.meta.MetadataExplorer;
import com.wellato.adapter.annotations.service.DescribeService;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@MetadataExplorer
public class OpenApiV3MetadataExplorer {

	private static final Logger LOGGER = Logger.getLogger(OpenApiV3MetadataExplorer.class);

	@Explore
	public List<OpenApiV3File> getAllGroups(OpenApiV3ConnectionManager connectionProperties) throws DataAdapterException {
		if (connectionProperties == null) {
			throw new DataAdapterException("OpenAPI Connection properties is null");
		}
		OpenApiV3File file = new OpenApiV3File(connectionProperties.getOpenAPI());
		LOGGER.D().debugLog(Logger.T, "Reading file: {}", new Object[]{file.getApiTitle()});
		// The document always forms exactly one group, so the list has a single element;
		// Arrays.asList makes the list fixed-size.
		return Arrays.asList(file);
	}

	@Explore(onGroupType = OpenApiV3File.class, forChild = OpenApiV3Service.class)
	public List<OpenApiV3Service> getPaths(OpenApiV3ConnectionManager connectionProperties) throws DataAdapterException {

		if (connectionProperties == null) {
			throw new DataAdapterException("OpenAPI Connection properties is null");
		}

		List<OpenApiV3Service> openApiPaths = new ArrayList<>();
		Map<String, OpenApiV3Service> paths = connectionProperties.getOpenApiServiceMap();

		// Services come back in the manager map's iteration order, which is insertion order unless
		// the map was replaced through the setter. An empty map gives an empty list.
		for (Map.Entry<String, OpenApiV3Service> pathName : paths.entrySet()) {
			LOGGER.D().debugLog(Logger.T, "Reading path: {}", new Object[]{pathName.getKey()});
			openApiPaths.add(pathName.getValue());
		}

		return openApiPaths;
	}

	@DescribeService(onServiceType = OpenApiV3Service.class)
	public void fetchResourceDetails(OpenApiV3ConnectionManager connectionProperties,
			OpenApiV3Service openApiService) throws DataAdapterException {

		if (connectionProperties == null) {
			throw new DataAdapterException("OpenAPI Connection properties is null");
		}

		if (openApiService == null) {
			throw new DataAdapterException("OpenAPI service is null");
		}

		Map<String, OpenApiV3Service> paths = connectionProperties.getOpenApiServiceMap();

		LOGGER.D().debugLog(Logger.T, "Reading paths from service: {}", new Object[]{openApiService.getServiceName()});
		// The lookup is by service name, so the object passed in, which may be a copy, receives
		// the types collected during initialisation. That name must therefore be present in the
		// manager's map.
		openApiService.setInputTypes(paths.get(openApiService.getServiceName()).getInputTypes());

		openApiService.setOutputTypes(paths.get(openApiService.getServiceName()).getOutputTypes());
	}

}
