/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.mobilefabric.exception;

public class FabricZipException extends Exception {

    private static final long serialVersionUID = 1L;

    public FabricZipException(String message, Throwable cause) {
        super(message, cause);
    }
}
