/*
 * Answers the platform's metadata queries from what the connection manager built during
 * initialisation: one group per definition, the services under that group, and each service's
 * field types.
 */
package com.wellato.adapter.swagger;

import com.wellato.adapter.annotations.meta.Explore;
import com.wellato.adapter.annotations.meta.MetadataExplorer;
import com.wellato.adapter.annotations.service.DescribeService;
import com.wellato.adapter.exception.DataAdapterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@MetadataExplorer
public class SwaggerMetaDataExplorer
{

    /**
     * Returns exactly one group, built from the parsed model.
     */
    @Explore
    public List<SwaggerFile> getAllGroups(SwaggerConnectionManager connectionProperties)
        throws DataAdapterException
    {
        return Arrays.asList(new SwaggerFile(connectionProperties.getSwagger()));
    }

    /**
     * The file argument is not consulted. Every service in the manager's map is returned, in the
     * map's insertion order.
     */
    @Explore(onGroupType = SwaggerFile.class, forChild = SwaggerService.class)
    public List<SwaggerService> getPaths(SwaggerConnectionManager connectionProperties,
        SwaggerFile file) throws DataAdapterException
    {
        List<SwaggerService> swaggerPaths = new ArrayList<>();
        Map<String, SwaggerService> paths = connectionProperties.getSwaggerMap();
        for (Map.Entry<String, SwaggerService> pathName : paths.entrySet())
        {
            swaggerPaths.add(pathName.getValue());
        }
        return swaggerPaths;
    }

    /**
     * Copies input and output types from the stored service with the same name onto the given one.
     * That name must be present in the map.
     */
    @DescribeService(onServiceType = SwaggerService.class)
    public void fetchResourceDetails(SwaggerConnectionManager connectionProperties,
        SwaggerService swaggerPath) throws DataAdapterException
    {
        Map<String, SwaggerService> paths = connectionProperties.getSwaggerMap();
        swaggerPath.setInputTypes(paths.get(swaggerPath.getServiceName()).getInputTypes());
        swaggerPath.setOutputTypes(paths.get(swaggerPath.getServiceName()).getOutputTypes());
    }
}
