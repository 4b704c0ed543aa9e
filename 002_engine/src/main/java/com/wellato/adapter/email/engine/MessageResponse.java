/*
 * Holds one email status entry: the constructor sets all four final fields once and the getters
 * only return them, so an instance never changes after it is built.
 */
package com.wellato.adapter.email.engine;

/**
 * This is value class representing the email status object of fabric email server.
 */
public class MessageResponse {

    private final String emailId;

    private final long entryId;

    private final String status;

    private final boolean retry;

    /**
     * No argument is checked here, so a null emailId or status is stored and later returned as is.
     */
    public MessageResponse(String emailId, long entryId, String status, boolean retry) {
        this.emailId = emailId;
        this.entryId = entryId;
        this.status = status;
        this.retry = retry;
    }

    public String getEmailId() {
        return emailId;
    }

    public long getEntryId() {
        return entryId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isRetry() {
        return retry;
    }
}
