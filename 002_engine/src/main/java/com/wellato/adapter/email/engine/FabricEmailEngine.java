package com.wellato.adapter.email.engine;

/**
 * This interface represents various operations that are possible with email service.
 */
public interface FabricEmailEngine {

    /**
     * This methods sends an email using email backend and returns the current status (Submitted/Failed) of
     * the email.
     *
     * @param emailRequest
     *            The email request containing sender email id, receipientList, copyTO, subject, content,
     *            attachment links
     * @param emailConfigurationProvider
     *            The http client and the configuration for the email service.
     * @return The status of the email request
     * @throws EmailEngineException
     *             if any error occurs during operation
     */
    EmailResponse sendEmailAndCheckStatus(EmailRequest emailRequest,
            EmailConfigurationProvider emailConfigurationProvider) throws EmailEngineException;

    /**
     * This methods sends an email using email backend and returns the request id as response.
     *
     * @param request
     *            The email request containing sender email id, receipientList, copyTO, subject, content,
     *            attachment links
     * @param emailConfigurationProvider
     *            The http client and the configuration for the email service.
     * @return The id of the email send request
     * @throws EmailEngineException
     *             if any error occurs during operation
     */
    String sendEmail(EmailRequest request, EmailConfigurationProvider emailConfigurationProvider)
            throws EmailEngineException;

    /**
     * This methods returns the current status (Submitted/Failed) of the email
     *
     * @param requestId
     *            The id associated with send email request
     * @param emailConfigurationProvider
     *            The http client and the configuration for the email service.
     * @return The status of the email request
     * @throws EmailEngineException
     *             if any error occurs during operation
     */
    EmailResponse getEmailStatus(String requestId, EmailConfigurationProvider emailConfigurationProvider)
            throws EmailEngineException;

}
