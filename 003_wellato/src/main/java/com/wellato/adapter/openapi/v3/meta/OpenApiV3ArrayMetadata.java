/*
 * Holds a name and a mutable list of child elements, and is annotated as a dataset type. It
 * implements the metadata interface by reading or replacing the name and by appending to or
 * swapping the list.
 */
package com.wellato.adapter.openapi.v3.meta;

import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.service.DatasetType;
import com.wellato.adapter.annotations.service.ServiceElementTypeList;

import java.util.ArrayList;
import java.util.List;

@DatasetType
public class OpenApiV3ArrayMetadata implements OpenApiV3Metadata{
    
    @Name
    private String name;

    @ServiceElementTypeList
    private List<Object> elements = new ArrayList<>();
    
    public OpenApiV3ArrayMetadata (String name) {
        this.name = name;
    }

    @Override
    public List<Object> getElements(){
        // Returns the live list rather than a copy, so a caller that changes it changes this
        // object.
        return elements;
    }
    
    @Override
    public void setElements(List<Object> elements) {
        // After a swap, addElementToMetadata appends to the list the caller passed in, and a null
        // list makes later appends throw NullPointerException.
        this.elements = elements;
    }

    @Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

    @Override
	public void addElementToMetadata(Object element) {
		elements.add(element);
	}

}
