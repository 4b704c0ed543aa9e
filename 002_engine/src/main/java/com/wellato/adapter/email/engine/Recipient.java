package com.wellato.adapter.email.engine;

/**
 * A person on an email: the sender goes into the request by id, and by email id and name as
 * senderEmail and senderName.
 */
public class Recipient {

    private final String id;

    private final String emailId;

    private final String name;

    public Recipient(String id, String emailId, String name) {
        this.id = id;
        this.emailId = emailId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getName() {
        return name;
    }
}
