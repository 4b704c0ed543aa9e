package com.wellato.adapter.email.engine;

import java.util.List;

/**
 * This is value class holding the result of a status check: the number of emails, the status of
 * each message and the overall status.
 */
public class EmailResponse {

    private int emailCount;

    private List<MessageResponse> messages;

    private EmailStatus emailStatus;

    public int getEmailCount() {
        return emailCount;
    }

    public void setEmailCount(int emailCount) {
        this.emailCount = emailCount;
    }

    public List<MessageResponse> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageResponse> messages) {
        this.messages = messages;
    }

    public EmailStatus getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(EmailStatus emailStatus) {
        this.emailStatus = emailStatus;
    }
}
