/*
 * Carries one outgoing email as a mutable bean. Setters store the list reference they are given,
 * so callers may pass fixed-size lists such as Arrays.asList, and getters return that same list.
 */
package com.wellato.adapter.email.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * This is value class holding everything one email needs: recipients, sender, subject, content and
 * attachment links. The three recipient lists start empty; the sender is optional.
 */
public class EmailRequest {

    /**
     * Starts as an empty list rather than null, so a request with no recipients serializes without
     * a null check.
     */
    private List<String> toList = new ArrayList<>();

    private List<String> ccList = new ArrayList<>();

    private List<String> bccList = new ArrayList<>();

    /**
     * When set, the serialized request adds one extra TO recipient carrying only this sender's id,
     * and puts its email id and name in senderEmail and senderName.
     */
    private Recipient sender;

    /**
     * Serialized as JSON null when left unset.
     */
    private String copyTo;

    private String subject;

    private String content;

    /**
     * Each link becomes a fileURL entry under attachmentURLs; a relative link makes sending fail
     * with code 105.
     */
    private List<String> attachmentLinks = new ArrayList<>();

    public List<String> getToList() {
        return toList;
    }

    public void setToList(List<String> toList) {
        this.toList = toList;
    }

    public List<String> getCcList() {
        return ccList;
    }

    public void setCcList(List<String> ccList) {
        this.ccList = ccList;
    }

    public List<String> getBccList() {
        return bccList;
    }

    public void setBccList(List<String> bccList) {
        this.bccList = bccList;
    }

    public Recipient getSender() {
        return sender;
    }

    public void setSender(Recipient sender) {
        this.sender = sender;
    }

    public String getCopyTo() {
        return copyTo;
    }

    public void setCopyTo(String copyTo) {
        this.copyTo = copyTo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getAttachmentLinks() {
        return attachmentLinks;
    }

    public void setAttachmentLinks(List<String> attachmentLinks) {
        this.attachmentLinks = attachmentLinks;
    }
}
