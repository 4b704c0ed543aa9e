/*
 * Tests the EmailUtils helpers that build the submit JSON and read the backend's replies, without
 * any server. Replies are built in memory as Apache BasicHttpResponse objects, and JSON is
 * compared through Gson's parsed trees.
 */
package com.wellato.adapter.email.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;

class EmailUtilsTest {

    @Test
    void theRequestListsToCcBccThenTheSenderWithTheEmailFieldsAndDefaults() throws EmailEngineException {
        EmailRequest request = new EmailRequest();
        request.setToList(Arrays.asList("ann@example.com", "bob@example.com"));
        request.setCcList(Collections.singletonList("carl@example.com"));
        request.setBccList(Collections.singletonList("dora@example.com"));
        request.setSender(new Recipient("sender-1", "noreply@bank.example", "Bank"));
        request.setSubject("Statement");
        request.setContent("Ready");
        request.setAttachmentLinks(Collections.singletonList("https://files.example.com/s.pdf"));
        JsonObject expected = JsonParser.parseString("{\"emailServiceRequest\":{\"emails\":{\"email\":{"
                + "\"recipients\":{\"recipient\":[{\"type\":\"TO\",\"emailId\":\"ann@example.com\"},"
                + "{\"type\":\"TO\",\"emailId\":\"bob@example.com\"},{\"type\":\"CC\",\"emailId\":\"carl@example.com\"},"
                + "{\"type\":\"BCC\",\"emailId\":\"dora@example.com\"},{\"id\":\"sender-1\",\"type\":\"TO\"}]},"
                + "\"copyTo\":null,\"senderEmail\":\"noreply@bank.example\",\"senderName\":\"Bank\",\"subject\":\"Statement\","
                + "\"content\":\"Ready\",\"priority\":true,\"startTimeStamp\":0,\"endTimeStamp\":0,"
                + "\"attachmentURLs\":{\"attachmentURL\":[{\"fileURL\":\"https://files.example.com/s.pdf\"}]}}}}}")
                .getAsJsonObject();
        assertEquals(expected, JsonParser.parseString(EmailUtils.getRequestMessage(request)));
    }

    @Test
    void aStatusReplyMissingTotalOrAMessageKeyGives101WithTheBody() {
        // A status reply without "total" fails with code 101, and the raw body is attached under
        // "responseBody" in the additional info.
        JsonObject noTotal = JsonParser.parseString("{\"messages\":[]}").getAsJsonObject();
        EmailEngineException e = assertThrows(EmailEngineException.class, () -> EmailUtils.createEmailResponse(noTotal));
        assertEquals(101, e.getErrorCode());
        assertEquals("{\"messages\":[]}", e.getAdditionalinfo().get("responseBody").getAsString());
        // A message entry missing "entryId" also gives 101, and the error text names that key,
        // including its double space.
        JsonObject noEntryId = JsonParser.parseString(
                "{\"total\":1,\"messages\":[{\"email\":\"a@b.c\",\"retrying\":false,\"status\":\"Submitted\"}]}").getAsJsonObject();
        e = assertThrows(EmailEngineException.class, () -> EmailUtils.createEmailResponse(noEntryId));
        assertEquals(101, e.getErrorCode());
        assertEquals("Parameter \"entryId\" missing  in response while verifying the email status", e.getMessage());
    }

    @Test
    void aMixOfRejectedAndSubmittedIsSubmitted() throws EmailEngineException {
        // One rejected and one Submitted message give SUBMITTED overall, so a single submitted
        // message is enough to avoid FAILED.
        JsonObject status = JsonParser.parseString("{\"total\":2,\"messages\":["
                + "{\"email\":\"a@\",\"entryId\":1,\"retrying\":false,\"status\":\"rejected\"},"
                + "{\"email\":\"b@b.c\",\"entryId\":2,\"retrying\":false,\"status\":\"Submitted\"}]}").getAsJsonObject();
        assertEquals(EmailStatus.SUBMITTED, EmailUtils.createEmailResponse(status).getEmailStatus());
    }

    @Test
    void aNon200ReplyWithoutAMessageGives100WithTheStatus() throws Exception {
        // A missing "message" key and a JSON null message both fall back to the fixed text, with
        // code 100 and the reply's 500 status.
        for (String body : new String[] {"{}", "{\"message\":null}"}) {
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "Error");
            response.setEntity(new StringEntity(body));
            EmailEngineException e = assertThrows(EmailEngineException.class, () -> EmailUtils.getRequestId(response));
            assertEquals(100, e.getErrorCode());
            assertEquals(500, e.getHttpStatusCode());
            assertEquals("Received non 200 status code while submitting the email request", e.getMessage());
        }
    }

    @Test
    void malformedJsonGives103() throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // A truncated body that is not valid JSON gives code 103.
        response.setEntity(new StringEntity("{\"id\":"));
        EmailEngineException e = assertThrows(EmailEngineException.class,
                () -> EmailUtils.getResponseInJson("submitting the email request", response));
        assertEquals(103, e.getErrorCode());
    }
}
