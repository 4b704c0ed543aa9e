package com.wellato.adapter.swagger.meta;

import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.annotations.service.RecordType;
import com.wellato.adapter.annotations.service.ServiceElementTypeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Object schemas become record types; elements starts empty and grows through addElements.
 */
@RecordType
public class SwaggerObjectMetadata implements SwaggerMetadata {

    @Name
    private String name;

    @ServiceElementTypeList
    private List<Object> elements = new ArrayList<>();

    public SwaggerObjectMetadata(String name) {
        this.name = name;
    }

    @Override
    public List<Object> getElements() {
        return elements;
    }

    @Override
    public void setElements(List<Object> elements) {
        this.elements = elements;
    }

    @Override
    public void addElements(Object element) {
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
