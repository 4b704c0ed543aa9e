/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.metadata.model;

public enum FieldType {
    STRING, BOOLEAN, INT, DOUBLE, LONG
}
