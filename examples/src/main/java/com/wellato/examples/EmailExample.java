/*
 * Sends one email built from command-line arguments through the email engine and prints the
 * overall status, the message count and each message's id, entry id and status. main builds an
 * HttpClient and EmailConfiguration and wraps them in an anonymous provider. That provider is
 * passed directly to sendEmailAndCheckStatus. list() turns the to, cc, bcc and attachment
 * arguments into lists. Engine errors are caught and printed with their code, message and
 * additional info.
 */
package com.wellato.examples;

import com.wellato.adapter.email.engine.EmailConfiguration;
import com.wellato.adapter.email.engine.EmailConfigurationProvider;
import com.wellato.adapter.email.engine.EmailEngineException;
import com.wellato.adapter.email.engine.EmailRequest;
import com.wellato.adapter.email.engine.EmailResponse;
import com.wellato.adapter.email.engine.FabricEmailEngineImpl;
import com.wellato.adapter.email.engine.MessageResponse;
import com.wellato.adapter.email.engine.Recipient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The email engine's caller: sends one email through FabricEmailEngineImpl and prints its status.
 *
 * Arguments: backendUrl token sender to cc bcc subject content attachmentUrls, where the lists are
 * comma-separated (pass ' ' for an empty one) and the sender is an email address.
 */
public final class EmailExample {

    private EmailExample() {
    }

    public static void main(String[] args) {
        HttpClient httpClient = HttpClients.createDefault();
        // args[0] is the backend URL and args[1] the token.
        EmailConfiguration configuration = new EmailConfiguration(args[0], args[1]);
        EmailConfigurationProvider provider = new EmailConfigurationProvider() {
            @Override
            public HttpClient getHttpClient() {
                return httpClient;
            }

            @Override
            public EmailConfiguration getEmailConfiguration() {
                return configuration;
            }
        };
        // Nine arguments are read before the try, so fewer than nine ends main with
        // ArrayIndexOutOfBoundsException before anything is sent.
        EmailRequest request = new EmailRequest();
        // The sender address is passed as both of the first two values; the third is left null.
        request.setSender(new Recipient(args[2], args[2], null));
        request.setToList(list(args[3]));
        request.setCcList(list(args[4]));
        request.setBccList(list(args[5]));
        request.setSubject(args[6]);
        request.setContent(args[7]);
        request.setAttachmentLinks(list(args[8]));
        try {
            EmailResponse response = new FabricEmailEngineImpl().sendEmailAndCheckStatus(request, provider);
            System.out.println("Email status: " + response.getEmailStatus() + " (" + response.getEmailCount() + " messages)");
            for (MessageResponse message : response.getMessages()) {
                System.out.println("  " + message.getEmailId() + " entry " + message.getEntryId() + ": " + message.getStatus());
            }
        } catch (EmailEngineException e) {
            System.out.println("Email engine error " + e.getErrorCode() + ": " + e.getMessage() + " " + e.getAdditionalinfo());
        }
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated.isBlank() ? new ArrayList<>() : Arrays.asList(commaSeparated.trim().split("\\s*,\\s*"));
    }
}
