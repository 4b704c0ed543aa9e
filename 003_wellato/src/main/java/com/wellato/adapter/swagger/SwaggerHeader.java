package com.wellato.adapter.swagger;

import com.wellato.adapter.commons.custom.CustomHeader;

import java.util.Objects;

/**
 * A header a service sends. Two headers are equal when name and default value are, so a service
 * lists each one once.
 */
public class SwaggerHeader implements CustomHeader {

    private final String name;

    private String defaultValue;

    public SwaggerHeader(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SwaggerHeader)) {
            return false;
        }
        SwaggerHeader header = (SwaggerHeader) other;
        return Objects.equals(name, header.name) && Objects.equals(defaultValue, header.defaultValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, defaultValue);
    }
}
