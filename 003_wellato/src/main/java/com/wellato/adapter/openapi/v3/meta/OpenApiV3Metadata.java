/*
 * Contract for a named container whose element list can be read, replaced or appended to.
 */
package com.wellato.adapter.openapi.v3.meta;

import java.util.List;

public interface OpenApiV3Metadata {
    
    void setElements(List<Object> elements);
    
    void addElementToMetadata(Object element);
    
    List<Object> getElements();

    String getName();

	void setName(String name);

}
