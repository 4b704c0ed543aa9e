/*
 * Resolves a reference property against the spec's definitions and builds metadata for it: array
 * metadata when the definition is an array model, otherwise object metadata filled by
 * SwaggerMetadataHelper.processSchema. Children are processed first and the finished node is then
 * attached to the parent or the top-level list.
 */
package com.wellato.adapter.swagger.schemaProperty;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.swagger.SwaggerService;
import com.wellato.adapter.swagger.meta.SwaggerArrayMetadata;
import com.wellato.adapter.swagger.meta.SwaggerMetadata;
import com.wellato.adapter.swagger.meta.SwaggerMetadataHelper;
import com.wellato.adapter.swagger.meta.SwaggerObjectMetadata;

import io.swagger.models.ArrayModel;
import io.swagger.models.Model;
import io.swagger.models.properties.ObjectProperty;
import io.swagger.models.properties.Property;
import io.swagger.models.properties.RefProperty;

import java.util.List;

public class SwaggerRefProperty implements SchemaProperty {
    private final String name;

    public SwaggerRefProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void processSchemaProperty(SwaggerService swaggerPath, Property property, String key,
                                      SwaggerMetadata metadata, List<Object> inOutList, String parentSchema) throws DataAdapterException {
        SwaggerMetadata object;
        // Requires a RefProperty; other Property types throw ClassCastException.
        RefProperty refProperty = (RefProperty) property;
        SwaggerMetadataHelper.throwExceptionIfSelfReferencingPresent(parentSchema, refProperty.getSimpleRef());
        String schemaName = refProperty.getSimpleRef();
        // A name missing from definitions yields a null model, which fails the ArrayModel test and
        // is therefore handled as an object.
        Model model = swaggerPath.getSwagger().getDefinitions().get(schemaName);

        if (model instanceof ArrayModel) {
            object = new SwaggerArrayMetadata(key);
            Property itemsProperty = ((ArrayModel) model).getItems();
            processArrayElements(swaggerPath, itemsProperty, inOutList, parentSchema, object);
        } else {
            object = new SwaggerObjectMetadata(key);
            SwaggerMetadataHelper.processSchema(refProperty.getSimpleRef(), swaggerPath, object, inOutList);
        }
        // Attaching happens after the children are built, the reverse of the array and object
        // handlers.
        if (metadata != null) {
            metadata.addElements(object);
        } else {
            inOutList.add(object);
        }
    }

    private void processArrayElements(SwaggerService swaggerPath, Property property, List<Object> inOutList, String parentSchema, SwaggerMetadata object) throws DataAdapterException {
        // Array definitions whose items are references or scalars add no children, leaving the
        // array metadata empty.
        if (property instanceof ObjectProperty) {
            SwaggerMetadataHelper.processProperties(parentSchema, swaggerPath, object, inOutList, ((ObjectProperty) property).getProperties());
        }
    }
}
