/*
 * Pairs each email engine failure with a numeric code from 100 to 105 and a MessageFormat pattern.
 * getMessage fills the pattern's placeholders in order from the parameters it is given.
 */
package com.wellato.adapter.email.engine;

import java.text.MessageFormat;

public enum EmailEngineErrorCode {

    EMAIL_INVALID_HTTP_STATUS_CODE(100, "Received non 200 status code while {0}"),

    EMAIL_MISSING_PARAM_IN_RESPONSE(101, "Parameter \"{0}\" missing  in response while {1}"),

    EMAIL_BACKEND_ERROR(102, "IO error occurred while {0} with error message: {1}"),

    EMAIL_RESPONSE_PARSE_ERROR(103, "Invalid JSON format received while {0} with response : {1}"),

    EMAIL_INTERNAL_ERROR(104, "Internal error occurred while {0}"),

    EMAIL_INVALID_ATTACHMENT_URL(105, "Invalid Attachment URL : {0}");

    private final int errorCode;
    private final String message;


    private EmailEngineErrorCode(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }


    public int getErrorCode() {
        return errorCode;
    }


    /**
     * Formats with the default locale, so a number parameter may gain grouping separators. A
     * placeholder with no matching parameter stays as literal "{n}" text, and extra parameters are
     * ignored.
     */
    public String getMessage(Object... params) {
        return MessageFormat.format(message, params);
    }

}
