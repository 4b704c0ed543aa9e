package com.wellato.adapter.email.engine;

/**
 * Contains the possible values for the status of the email operation.
 */
public enum EmailStatus {

    /**
     * EmailUtils only ever sets FAILED or SUBMITTED from a status check.
     */
    FAILED, INITIAL, SUBMITTED, SUCCESS, UNDELIVERED;


    EmailStatus() {}

}
