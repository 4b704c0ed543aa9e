package com.wellato.adapter.swagger.meta;

import com.wellato.adapter.annotations.meta.Name;
import com.wellato.adapter.metadata.model.FieldType;

/**
 * A leaf input or output field: its name, type, whether it is required and its default value.
 * required stays null where the spec leaves it out.
 */
public class SwaggerPrimitiveMetaData {

    @Name
    private final String name;

    private final FieldType fieldType;

    private Boolean required;

    private String defaultValue;

    public SwaggerPrimitiveMetaData(String name, FieldType fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
