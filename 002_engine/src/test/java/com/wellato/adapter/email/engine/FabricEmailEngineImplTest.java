package com.wellato.adapter.email.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.stubs.EmailBackendStandIn;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FabricEmailEngineImplTest {

    private static final String TOKEN = "test-token";

    private static EmailBackendStandIn backend;

    /**
     * Not static, so each test under JUnit 5's default lifecycle gets its own engine.
     */
    private final FabricEmailEngine engine = new FabricEmailEngineImpl();

    @BeforeAll
    static void startBackend() throws IOException {
        backend = EmailBackendStandIn.start(0, TOKEN);
    }

    @AfterAll
    static void stopBackend() {
        backend.stop();
    }

    /**
     * The provider returns the same client and the same configuration on every call.
     */
    private static EmailConfigurationProvider provider(String backendUrl, String token) {
        HttpClient httpClient = HttpClients.createDefault();
        EmailConfiguration configuration = new EmailConfiguration(backendUrl, token);
        return new EmailConfigurationProvider() {
            @Override
            public HttpClient getHttpClient() {
                return httpClient;
            }

            @Override
            public EmailConfiguration getEmailConfiguration() {
                return configuration;
            }
        };
    }

    private static EmailConfigurationProvider provider() {
        return provider("http://localhost:" + backend.getPort(), TOKEN);
    }

    /**
     * With no arguments the TO list is empty, which the last test uses to provoke a backend error.
     */
    private static EmailRequest request(String... to) {
        EmailRequest request = new EmailRequest();
        request.setToList(Arrays.asList(to));
        request.setSubject("Statement");
        request.setContent("Your statement is ready.");
        return request;
    }

    @Test
    void sendEmailGivesTheRequestIdOfTheBackend() throws EmailEngineException {
        // The backend's request id has the form "req-" followed by digits.
        assertTrue(engine.sendEmail(request("ann@example.com"), provider()).matches("req-\\d+"));
    }

    @Test
    void getEmailStatusIsFailedWhenEveryMessageIsRejected() throws EmailEngineException {
        // Neither "ann@" nor "bob" is a complete address, and the test expects both messages to be
        // counted and the overall status to be FAILED.
        String requestId = engine.sendEmail(request("ann@", "bob"), provider());
        EmailResponse response = engine.getEmailStatus(requestId, provider());
        assertEquals(EmailStatus.FAILED, response.getEmailStatus());
        assertEquals(2, response.getEmailCount());
    }

    @Test
    void sendEmailAndCheckStatusIsSubmittedWithAMessagePerRecipient() throws EmailEngineException {
        EmailRequest request = request("ann@example.com");
        request.setCcList(Collections.singletonList("carl@example.com"));
        request.setSender(new Recipient("noreply@bank.example", "noreply@bank.example", "Bank"));
        // Sends and then checks the status in one call. The expected messages follow the order TO,
        // CC, then sender, and the sender appears by address because its id is set to that
        // address.
        EmailResponse response = engine.sendEmailAndCheckStatus(request, provider());
        assertEquals(EmailStatus.SUBMITTED, response.getEmailStatus());
        assertEquals(Arrays.asList("ann@example.com Submitted", "carl@example.com Submitted", "noreply@bank.example Submitted"),
                response.getMessages().stream().map(m -> m.getEmailId() + " " + m.getStatus()).collect(Collectors.toList()));
    }

    @Test
    void anInvalidAttachmentUrlGives105AndSendsNothing() throws IOException {
        int closedPort;
        // The port has nothing listening, so expecting 105 rather than a connection error shows
        // the relative attachment link is rejected before any request goes out.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        EmailRequest request = request("ann@example.com");
        request.setAttachmentLinks(Collections.singletonList("files/statement.pdf"));
        EmailEngineException e = assertThrows(EmailEngineException.class,
                () -> engine.sendEmail(request, provider("http://localhost:" + closedPort, TOKEN)));
        assertEquals(105, e.getErrorCode());
    }

    @Test
    void aNon200ReplyCarriesTheBackendMessageAndStatus() {
        // An email with no recipients draws a 400 from the backend. Its message is passed through
        // as the exception text with code 100, and the failing step is recorded under "errorTask".
        EmailEngineException e = assertThrows(EmailEngineException.class,
                () -> engine.sendEmail(request(), provider()));
        assertEquals(100, e.getErrorCode());
        assertEquals(400, e.getHttpStatusCode());
        assertEquals("The email request names no recipient", e.getMessage());
        assertEquals("submitting the email request", e.getAdditionalinfo().get("errorTask").getAsString());
    }
}
