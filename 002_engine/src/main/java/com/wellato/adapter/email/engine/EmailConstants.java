/*
 * Holds the fixed strings that the email engine shares. These are JSON field names for email
 * requests and backend responses, the status strings the backend reports, phrases that describe
 * each task in error messages, and keys for error details. The class is final and has only static
 * constants, so it keeps no state.
 */
package com.wellato.adapter.email.engine;

/**
 * Class containing constants that are useful as part of email service.
 */
public final class EmailConstants {

    /**
     * Private so this holder of constants can never be instantiated.
     */
    private EmailConstants() {}

    /* Email Service related constants start here. */
    public static final String EMAIL_SERVICE_REQUEST = "emailServiceRequest";
    public static final String TO = "TO";
    public static final String CC = "CC";
    public static final String BCC = "BCC";
    public static final String RECIPIENTS = "recipients";
    public static final String RECIPIENT = "recipient";
    public static final String SEGMENTS = "segments";
    public static final String EMAILS = "emails";
    public static final String EMAIL = "email";
    public static final String EMAIL_ID = "emailId";
    /**
     * Has the same value as ID below, so both name the "id" key, but changing one does not change
     * the other.
     */
    public static final String RECIPIENT_ID = "id";
    public static final String TYPE = "type";
    public static final String COPY_TO = "copyTo";
    public static final String SENDER_EMAIL = "senderEmail";
    public static final String SENDER_NAME = "senderName";
    public static final String SUBJECT = "subject";
    public static final String CONTENT = "content";
    public static final String PRIORITY = "priority";
    public static final String START_TIMESTAMP = "startTimeStamp";
    public static final String END_TIMESTAMP = "endTimeStamp";
    /**
     * The list of emails in a response is read from the "messages" key, and their count from
     * "total".
     */
    public static final String RESPONSE_EMAILS = "messages";
    public static final String RESPONSE_TOTAL_EMAILS = "total";
    public static final String ATTACHMENT_URLS = "attachmentURLs";
    public static final String ATTACHMENT_URL = "attachmentURL";
    public static final String URL = "fileURL";
    public static final String ID = "id";
    public static final String STATUS = "status";
    /**
     * These status strings are mixed case, unlike the upper-case constant names of EmailStatus, so
     * matching them to that enum needs a case-insensitive comparison or a mapping.
     */
    public static final String INITIAL_STATUS = "Initial";
    public static final String SUBMITTED_STATUS = "Submitted";
    public static final String REJECTED_STATUS = "Rejected";
    public static final String ENTRY_ID = "entryId";
    public static final String RETRYING = "retrying";
    /* Email Service related constants end here. */

    /* Email Engine related constants for Error Info start here */
    public static final String TASK_SUBMIT_EMAIL_REQUEST = "submitting the email request";
    public static final String TASK_PROCESSING_REQUEST = "processing the email request";
    public static final String TASK_STATUS_CHECK = "verifying the email status";
    /* Email Engine related constants for Error Info end here */

    /* Common constants for Error Info start here */
    public static final String ERROR_INFO_ROOT_CAUSE = "cause";
    public static final String ERROR_INFO_CONFIGURATION_BACKEND_URL = "emailServerUrl";
    public static final String ERROR_INFO_RESPONSE_HTTP_STATUS_CODE = "httpStatusCode";
    public static final String ERROR_INFO_RESPONSE_BODY = "responseBody";
    public static final String ERROR_INFO_STATUS_CHECK_REQUEST_ID = "emailRequestId";
    public static final String ERROR_INFO_TASK = "errorTask";
    public static final String ERROR_INFO_MESSAGE = "message";
    /* Common constants for Error Info end here */

}
