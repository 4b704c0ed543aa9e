/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.commons.utils;

public enum FileType {
    SWAGGER
}
