/*
 * Holds a name and a mutable element list that starts empty, and is annotated as a record type. It
 * implements the metadata interface through plain getters and setters, plus an append method.
 */
package com.wellato.adapter.openapi.v3.meta;

import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.service.RecordType;
import com.wellato.adapter.annotations.service.ServiceElementTypeList;

import java.util.ArrayList;
import java.util.List;

@RecordType
public class OpenApiV3ObjectMetadata implements OpenApiV3Metadata {

    @Name
    private String name;

    @ServiceElementTypeList
    private List<Object> elements = new ArrayList<>();
    
    public OpenApiV3ObjectMetadata (String name) {
        this.name = name;
    }
    
    @Override
    public List<Object> getElements() {
        // Returns the live list rather than a copy, so changes made by callers show up here.
        return elements;
    }

	@Override
	public void setElements(List<Object> elements) {
		// Swapping the list means later appends go to the caller's list, and passing null makes
		// them throw NullPointerException.
		this.elements = elements;
	}

	@Override
	public void addElementToMetadata(Object element) {
		elements.add(element);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

}
