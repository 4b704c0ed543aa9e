/*
 * Reports an email engine failure as a DataAdapterException that carries an integer error code and
 * a Gson JsonObject of extra details, filled by chained addAdditionalInfo calls.
 */
package com.wellato.adapter.email.engine;

import com.google.gson.JsonObject;
import com.wellato.adapter.exception.DataAdapterException;

/**
 * Exception if any during sending/managing email.
 */
public class EmailEngineException extends DataAdapterException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    private final JsonObject additionalInfo = new JsonObject();

    /**
     * Takes the code and the formatted message from the enum. For example, EMAIL_BACKEND_ERROR
     * with "submitting the email request" and "timeout" gives code 102 and "IO error occurred
     * while submitting the email request with error message: timeout".
     */
    public EmailEngineException(EmailEngineErrorCode error, Throwable e, Object... params) {
        this(error.getErrorCode(), error.getMessage(params), e);
    }

    public EmailEngineException(int errorCode, String message, Throwable exception) {
        super(message, exception);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JsonObject getAdditionalinfo() {
        return additionalInfo;
    }

    /**
     * Returns this so calls can be chained; adding a key that already exists replaces its earlier
     * value.
     */
    public EmailEngineException addAdditionalInfo(String infoKey, String infoValue) {
        additionalInfo.addProperty(infoKey, infoValue);
        return this;
    }

    public EmailEngineException(String message, Throwable exception, int httpStatusCode,
            int errorCode) {
        super(message, exception, httpStatusCode, errorCode);
        this.errorCode = errorCode;
    }
}
