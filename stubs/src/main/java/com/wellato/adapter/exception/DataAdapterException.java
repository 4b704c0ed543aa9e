/* Stand-in for the integration server's SDK, which the server supplies at run time. */
package com.wellato.adapter.exception;

/**
 * The checked exception every adapter call reports through, with the HTTP status and error code
 * when there are any.
 */
public class DataAdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int httpStatusCode;

    private final int errorCode;

    public DataAdapterException(String message) {
        this(message, null);
    }

    public DataAdapterException(String message, Throwable cause) {
        this(message, cause, 0, 0);
    }

    public DataAdapterException(String message, Throwable cause, int httpStatusCode, int errorCode) {
        super(message, cause);
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
