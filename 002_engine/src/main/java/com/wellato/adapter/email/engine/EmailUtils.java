package com.wellato.adapter.email.engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.wellato.mobilefabric.temenos.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Util class to generate email json request , parse response etc.
 *
 */
public final class EmailUtils {

    // Logger to provide log information
    private static final Logger LOGGER = Logger.getLogger(EmailUtils.class);

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private EmailUtils() {
    }

    /**
     * Builds the json request for backend email processing from the given
     * email request.
     *
     * @param emailRequest Email request contains the all required information
     * about sender, recepient etc.
     * @return String updated json request
     */
    public static String getRequestMessage(EmailRequest emailRequest) throws EmailEngineException {
        // The request is built from a fixed template:
        // emailServiceRequest.emails.email.recipients.recipient. Gson's getAsJsonObject and
        // getAsJsonArray return the nested members themselves, so every edit made through
        // emailJson and recipient below lands in the root that is serialized at the end.
        JsonObject defaultEmailServiceRequest = getDefaultEmailServiceRequest();
        JsonObject emailJson = getEmailJsonObject(getEmailServiceRequest(defaultEmailServiceRequest));
        JsonArray recipient = getRecipientJsonArray(emailJson);
        // The template always holds the recipient array, so these calls append in place and their
        // return value is not needed. Each list must be non-null, and an empty list adds nothing.
        // Entries keep the order TO, then CC, then BCC.
        updateSegmentsJsonWithSendToList(recipient, emailRequest.getToList());
        updateSegmentsJsonWithCcList(recipient, emailRequest.getCcList());
        updateSegmentsJsonWithBccList(recipient, emailRequest.getBccList());
        // The sender is optional. When present, it is appended last as a TO entry keyed by "id"
        // rather than "emailId". updateEmail also writes it as senderEmail and senderName.
        if (emailRequest.getSender() != null) {
            updateRecipient(recipient, emailRequest.getSender());
        }
        updateEmail(emailJson, emailRequest);
        // Attachment URLs are checked last. If one fails, the exception discards the whole
        // request, so nothing is sent.
        updateAttachmentLinks(emailJson, emailRequest);

        // Serializes the root, not emailJson, so the full emailServiceRequest envelope is sent.
        return defaultEmailServiceRequest.toString();
    }

    /**
     * Extracts the request id from the backend response of a send email request.
     *
     * @param httpResponse response object from backend
     * @return String request id
     */
    public static String getRequestId(HttpResponse httpResponse) throws EmailEngineException {
        // The body is read and parsed before the status check so that an error reply can supply
        // its "message" text, if it has one. The entity stream is consumed here, so a non-JSON body
        // surfaces as a parse error even on a non-200 status.
        JsonObject emailResponseInJson = getResponseInJson(EmailConstants.TASK_SUBMIT_EMAIL_REQUEST, httpResponse);
        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            LOGGER.E().errorLog(Logger.T, "Invalid backend Response for send Email With status code : {} and with entity {}",
                        httpResponse.getStatusLine().getStatusCode(), httpResponse.getEntity());
            throw new EmailEngineException(getErrorMessage(EmailConstants.TASK_SUBMIT_EMAIL_REQUEST, emailResponseInJson), null,
                        httpResponse.getStatusLine().getStatusCode(),
                        EmailEngineErrorCode.EMAIL_INVALID_HTTP_STATUS_CODE.getErrorCode());
        }

        // A 200 reply without "id" still fails, and the raw body is attached to the exception.
        if (!emailResponseInJson.has(EmailConstants.RECIPIENT_ID)) {
            LOGGER.E().errorLog(Logger.T, "Invalid backend Response for send Email with Response Body : {}",
                        emailResponseInJson);
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_MISSING_PARAM_IN_RESPONSE, null, EmailConstants.RECIPIENT_ID,
                        EmailConstants.TASK_SUBMIT_EMAIL_REQUEST)
                        .addAdditionalInfo(EmailConstants.ERROR_INFO_RESPONSE_BODY, emailResponseInJson.toString());
        }
        return emailResponseInJson.get(EmailConstants.RECIPIENT_ID).getAsString();
    }

    /**
     * Creates the email response from the backend email status json.
     *
     * @param emailStatusResponseJson email status json from backend
     * @return EmailResponse with count, messages and overall status
     */
    public static EmailResponse createEmailResponse(JsonObject emailStatusResponseJson) throws EmailEngineException {
        // Any EmailEngineException raised while reading the status gets the raw response body
        // attached before it propagates. Other runtime errors, such as a non-numeric total, are
        // not caught here.
        try {
        EmailResponse response = new EmailResponse();
        validateWhetherJsonContainsAllMandatoryKeys(EmailConstants.TASK_STATUS_CHECK, emailStatusResponseJson, EmailConstants.RESPONSE_TOTAL_EMAILS, EmailConstants.RESPONSE_EMAILS);
        response.setEmailCount(emailStatusResponseJson.get(EmailConstants.RESPONSE_TOTAL_EMAILS).getAsInt());

        JsonArray messages = emailStatusResponseJson.get(EmailConstants.RESPONSE_EMAILS).getAsJsonArray();
        List<MessageResponse> messageResponses = new ArrayList<>();

        Iterator<JsonElement> iterator = messages.iterator();
        while (iterator.hasNext()) {
            JsonObject messageJson = iterator.next().getAsJsonObject();
            // Every message must carry all four keys. The first missing key, in this order, is the
            // one reported.
            validateWhetherJsonContainsAllMandatoryKeys(EmailConstants.TASK_STATUS_CHECK, messageJson, EmailConstants.EMAIL ,EmailConstants.ENTRY_ID, EmailConstants.RETRYING, EmailConstants.STATUS);
            messageResponses.add(new MessageResponse(messageJson.get(EmailConstants.EMAIL).getAsString(),
                            messageJson.get(EmailConstants.ENTRY_ID).getAsLong(), messageJson.get(EmailConstants.STATUS).getAsString(),
                            messageJson.get(EmailConstants.RETRYING).getAsBoolean()));
        }

        response.setMessages(messageResponses);
        // FAILED only when every message is Rejected, ignoring case. Example: statuses [Rejected,
        // Submitted] give SUBMITTED. An empty messages array gives FAILED, since no message
        // disagrees.
        if (matchEmailStatus(emailStatusResponseJson, EmailConstants.REJECTED_STATUS)) {
            response.setEmailStatus(EmailStatus.FAILED);
        } else {
            response.setEmailStatus(EmailStatus.SUBMITTED);
        }

        return response;
    }   catch (EmailEngineException e) {
        throw e.addAdditionalInfo(EmailConstants.ERROR_INFO_RESPONSE_BODY, emailStatusResponseJson.toString());
    }
}

    /**
     * Read content from HttpEntity of HttpResponse and return the String
     * content
     *
     * @param httpResponse response object from backend
     * @return String response body
     */
    public static String getResponseBody( String task, HttpResponse httpResponse) throws EmailEngineException {
        try {
            HttpEntity httpEntity = httpResponse.getEntity();
            // Reads the whole entity as UTF-8 whatever charset the response declares. The content
            // stream can be read only once, so each response should pass through here a single
            // time.
            return IOUtils.toString(httpEntity.getContent(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_BACKEND_ERROR, e, task, e.getMessage());
        }
    }

    /**
     * Returns true only when every message's status equals matchStatus, ignoring case. An empty
     * messages array returns true. Throws when messages is missing or a checked message has no
     * status.
     */
    public static boolean matchEmailStatus(JsonObject emailStatusResponse, String matchStatus) throws EmailEngineException {
        if (!emailStatusResponse.has(EmailConstants.RESPONSE_EMAILS)) {
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_MISSING_PARAM_IN_RESPONSE, null, EmailConstants.RESPONSE_EMAILS,
                    EmailConstants.TASK_STATUS_CHECK);
        }

        JsonArray messages = emailStatusResponse.get(EmailConstants.RESPONSE_EMAILS).getAsJsonArray();
        Iterator<JsonElement> iterator = messages.iterator();
        while (iterator.hasNext()) {
            JsonObject messageJson = iterator.next().getAsJsonObject();
            if (!messageJson.has(EmailConstants.STATUS)) {
                throw new EmailEngineException(EmailEngineErrorCode.EMAIL_MISSING_PARAM_IN_RESPONSE, null, EmailConstants.STATUS,
                        EmailConstants.TASK_STATUS_CHECK);
            }

            // Stops at the first mismatch, so messages after it are not checked for a status key.
            // Example: [Submitted, Rejected] against Submitted returns false at the second entry.
            if (!messageJson.get(EmailConstants.STATUS).getAsString().equalsIgnoreCase(matchStatus)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns Http Response to Json format.
     *
     * @param errorTask error task 
     * @param httpResponse http response message
     * @return JsonObject
     * @throws EmailEngineException 
     */
    public static JsonObject getResponseInJson(String errorTask, HttpResponse httpResponse) throws EmailEngineException {
        String responseInStringFormat = getResponseBody(errorTask, httpResponse);
        try {
            JsonElement jsonResponse = JsonParser.parseString(responseInStringFormat);
            // Well-formed JSON that is not an object, such as an array or a bare string, is
            // reported with the same parse error code as malformed text, with the raw body as
            // detail.
            if (!jsonResponse.isJsonObject()) {
                throw new EmailEngineException(EmailEngineErrorCode.EMAIL_RESPONSE_PARSE_ERROR, null, errorTask,
                        responseInStringFormat);
            }
            return jsonResponse.getAsJsonObject();
        } catch (JsonSyntaxException e) {
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_RESPONSE_PARSE_ERROR, e, errorTask,
                    responseInStringFormat);
        }
    }

    /**
     * The "message" text of a non-200 reply, or the error code's own text when the reply has none.
     */
    public static String getErrorMessage(String errorTask, JsonObject errorResponse) {
        JsonElement message = errorResponse.get(EmailConstants.ERROR_INFO_MESSAGE);
        return message == null || message.isJsonNull()
                ? EmailEngineErrorCode.EMAIL_INVALID_HTTP_STATUS_CODE.getMessage(errorTask) : message.getAsString();
    }

    /**
     * Updates the email json with copyTo, sender, subject, content and
     * default values.
     *
     * @param email
     * @param emailRequest
     */
    private static void updateEmail(JsonObject email, EmailRequest emailRequest) {
        // A null value from the request is stored as JSON null rather than omitted, so the key
        // still appears in the body.
        updateProperty(email, EmailConstants.COPY_TO, emailRequest.getCopyTo());
        if (emailRequest.getSender() != null) {
            updateProperty(email, EmailConstants.SENDER_EMAIL, emailRequest.getSender().getEmailId());
            updateProperty(email, EmailConstants.SENDER_NAME, emailRequest.getSender().getName());
        }
        updateProperty(email, EmailConstants.SUBJECT, emailRequest.getSubject());
        updateProperty(email, EmailConstants.CONTENT, emailRequest.getContent());
        // Fixed defaults written after the request fields: priority is always true and both time
        // stamps are 0.
        updateEmailWithDefaultValues(email);
    }

    private static void updateAttachmentLinks(JsonObject emailJson, EmailRequest emailRequest) throws EmailEngineException {
        // A null or empty list leaves attachmentURLs out of the body entirely.
        if (emailRequest.getAttachmentLinks() == null || emailRequest.getAttachmentLinks().isEmpty()) {
            return;
        }

        JsonArray attachments = new JsonArray();
        // Only absolute http and https URLs pass, and the first invalid one aborts the request
        // with that URL in the exception. Resulting shape: attachmentURLs: {attachmentURL:
        // [{fileURL: ...}, ...]}.
        UrlValidator urlValidator = new UrlValidator(new String[] { "http", "https" });
        for (String attachment : emailRequest.getAttachmentLinks()) {
            validateURL(attachment, urlValidator); 
            JsonObject attachmentJson = new JsonObject();
            attachmentJson.addProperty(EmailConstants.URL, attachment);
            attachments.add(attachmentJson);
        }

        JsonObject attachmentLinks = new JsonObject();
        attachmentLinks.add(EmailConstants.ATTACHMENT_URL, attachments);
        emailJson.add(EmailConstants.ATTACHMENT_URLS, attachmentLinks);
    }

    private static void validateURL(String attachmentURL, UrlValidator urlValidator ) throws EmailEngineException {
        if (!urlValidator.isValid(attachmentURL)) {
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_INVALID_ATTACHMENT_URL, null ,attachmentURL);
        }
    }

    private static void updateEmailWithDefaultValues(JsonObject email) {
        if (email == null) {
            return;
        }

        email.addProperty(EmailConstants.PRIORITY, true);
        email.addProperty(EmailConstants.START_TIMESTAMP, 0);
        email.addProperty(EmailConstants.END_TIMESTAMP, 0);
    }

    /**
     * Updates json element object with given key and value.
     *
     * @param json
     * @param key
     * @param value
     */
    private static void updateProperty(JsonObject json, String key, String value) {
        if (json == null) {
            return;
        }

        json.addProperty(key, value);
    }

    /**
     * Update the recipient list.
     *
     * @param recipientArray
     * @param recipient
     */
    private static void updateRecipient(JsonArray recipientArray, Recipient recipient) {
        if (recipientArray == null) {
            return;
        }

        JsonObject recipientJson = new JsonObject();
        recipientJson.addProperty(EmailConstants.RECIPIENT_ID, recipient.getId());
        recipientJson.addProperty(EmailConstants.TYPE, EmailConstants.TO);
        recipientArray.add(recipientJson);
    }

    /**
     * Retun JsonArray from email json where all recipients are mentioned
     * like to,cc,bcc
     *
     * @param email
     * @return
     */
    private static JsonArray getRecipientJsonArray(JsonObject email) {
        // Relies on the recipients object created by createDefaultemail. Without it, the chained
        // call would throw NullPointerException.
        if (email == null) {
            return null;
        }

        return email.getAsJsonObject(EmailConstants.RECIPIENTS)
                    .getAsJsonArray(EmailConstants.RECIPIENT);
    }

    /**
     * Returns "emailServiceRequest" Json from whole request
     *
     * @param request
     * @return
     */
    private static JsonObject getEmailServiceRequest(JsonObject request) {
        if (request == null) {
            return null;
        }

        return request.getAsJsonObject(EmailConstants.EMAIL_SERVICE_REQUEST);
    }

    /**
     * Returns "email" json object form email service request Json
     *
     * @param emailServiceRequest
     * @return JsonObject
     */
    private static JsonObject getEmailJsonObject(JsonObject emailServiceRequest) {
        if (emailServiceRequest == null) {
            return null;
        }

        // Relies on the emails.email path created by createDefaultEmailsRequest and
        // createDefaultEmails.
        return emailServiceRequest.getAsJsonObject(EmailConstants.EMAILS)
                .getAsJsonObject(EmailConstants.EMAIL);
    }

    /**
     * Returns the default json template for email service
     *
     * @return JsonObject
     */
    private static JsonObject getDefaultEmailServiceRequest() {
        JsonObject defaultEmailRequest = new JsonObject();
        defaultEmailRequest.add(EmailConstants.EMAIL_SERVICE_REQUEST, createDefaultEmailsRequest());
        return defaultEmailRequest;
    }

    /**
     * Returns the emailRequest json.
     *
     * @return JsonObject
     */
    private static JsonObject createDefaultEmailsRequest() {
        JsonObject emailsRequest = new JsonObject();
        emailsRequest.add(EmailConstants.EMAILS, createDefaultEmails());
        return emailsRequest;
    }

    /**
     * Returns the emails default json.
     *
     * @return JsonObject
     */
    private static JsonObject createDefaultEmails() {
        JsonObject emails = new JsonObject();
        emails.add(EmailConstants.EMAIL, createDefaultemail());
        return emails;
    }

    /**
     * Returns email default json.
     *
     * @return JsonObject
     */
    private static JsonObject createDefaultemail() {
        JsonObject email = new JsonObject();
        email.add(EmailConstants.RECIPIENTS, createDefaultRecipientJson());
        return email;
    }

    /**
     * Returns the Default recipient json object.
     *
     * @return JsonObject
     */
    private static JsonObject createDefaultRecipientJson() {
        // The recipient array starts empty. Recipients are only ever appended to it, never
        // replaced.
        JsonObject recipient = new JsonObject();
        JsonArray recipients = new JsonArray();
        recipient.add(EmailConstants.RECIPIENT, recipients);
        return recipient;
    }

    /**
     * Updates "SendTo" list in the JsonArray with given recipient json array.
     *
     * @param recipientsJson
     * @param sendToList
     * @return JsonArray
     */
    private static JsonArray updateSegmentsJsonWithSendToList(JsonArray recipientsJson, List<String> sendToList) {
        // A null array gets a fresh one, which reaches the caller only through the return value.
        if (recipientsJson == null) {
            recipientsJson = new JsonArray();
        }

        for (String sendToEmailId : sendToList) {
            recipientsJson.add(createSegmentValueJson(EmailConstants.TO, sendToEmailId));
        }

        return recipientsJson;
    }

    /**
     * Updates "cc" list in the JsonArray with given recipient json array.
     *
     * @param recipientsJson
     * @param ccList
     * @return JsonArray
     */
    private static JsonArray updateSegmentsJsonWithCcList(JsonArray recipientsJson, List<String> ccList) {
        if (recipientsJson == null) {
            recipientsJson = new JsonArray();
        }
        for (String ccEmailId : ccList) {
            recipientsJson.add(createSegmentValueJson(EmailConstants.CC, ccEmailId));
        }
        return recipientsJson;
    }

    /**
     * Updates "bcc" list in the JsonArray with given recipient json array.
     *
     * @param recipientsJson
     * @param bccList
     * @return JsonArray
     */
    private static JsonArray updateSegmentsJsonWithBccList(JsonArray recipientsJson, List<String> bccList) {
        if (recipientsJson == null) {
            recipientsJson = new JsonArray();
        }
        for (String bccEmailId : bccList) {
            recipientsJson.add(createSegmentValueJson(EmailConstants.BCC, bccEmailId));
        }
        return recipientsJson;
    }

    /**
     * Create and return the recipients json.
     *
     * @param type like to,cc and bcc
     * @param criteria corresponding emailId
     * @return JsonObject
     */
    private static JsonObject createSegmentValueJson(String type, String criteria) {
        // type is TO, CC or BCC as passed by the list methods, and criteria is stored under
        // emailId.
        JsonObject segmentValue = new JsonObject();
        segmentValue.addProperty(EmailConstants.TYPE, type);
        segmentValue.addProperty(EmailConstants.EMAIL_ID, criteria);
        return segmentValue;
    }

    /**
     * Checks keys in the order given and throws for the first absent one. A key present with a
     * JSON null value passes.
     */
    private static void validateWhetherJsonContainsAllMandatoryKeys(String errorTask, JsonObject json, String... keys) throws EmailEngineException {
        for (String key : keys) {
            if (!json.has(key)) {
                throw new EmailEngineException(EmailEngineErrorCode.EMAIL_MISSING_PARAM_IN_RESPONSE, null, key, errorTask);
            }
        } 
    }
}
