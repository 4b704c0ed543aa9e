/*
 * DataAdapterException for the admin engine that carries both the numeric code from
 * AdminEngineErrorCode and an HTTP status.
 */
package com.wellato.adapter.admin.engine;

import com.wellato.adapter.exception.DataAdapterException;

public class AdminEngineException extends DataAdapterException {

	private static final long serialVersionUID = 1L;

	/**
	 * Formats the enum pattern with params. Callers pass -1 as the status when no HTTP reply
	 * exists.
	 */
	public AdminEngineException(AdminEngineErrorCode error, Throwable exception, int httpStatusCode, Object... params) {
        this(error.getErrorCode(), error.getMessage(params), exception, httpStatusCode);
    }

    public AdminEngineException(int errorCode, String message, Throwable exception, int httpStatusCode) {
        super(message, exception, httpStatusCode, errorCode);
    }

}
