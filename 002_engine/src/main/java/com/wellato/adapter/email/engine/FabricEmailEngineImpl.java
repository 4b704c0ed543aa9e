package com.wellato.adapter.email.engine;

import com.google.gson.JsonObject;
import com.wellato.mobilefabric.temenos.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A class to initiate the email flow. It contains methods to send the email request and verify the email status.
 */
public class FabricEmailEngineImpl implements FabricEmailEngine {

    // Logger to provide log information.
    private static final Logger LOGGER = Logger.getLogger(FabricEmailEngineImpl.class);
    /**
     * Sent on every backend call with the configured backend token. setHeader replaces any value
     * already set.
     */
    private static final String AUTHORIZATION_HEADER = "X-Kony-Authorization";
    /**
     * Both paths are appended to the backend URL by plain concatenation, so the URL is expected
     * without a trailing slash.
     */
    private static final String SEND_EMAIL_URL_EXTENSION = "/api/v1/email/fabricemail";
    /**
     * Ends with a slash because the request id is appended directly, giving
     * <backendUrl>/api/v1/status/email/request/<id>.
     */
    private static final String CHECK_STATUS_URL_EXTENSION = "/api/v1/status/email/request/";
    
    @Override
    public EmailResponse sendEmailAndCheckStatus(EmailRequest emailRequest, EmailConfigurationProvider configurationProvider) throws EmailEngineException {
        String requestId;
        try {
            LOGGER.D().debugLog(Logger.T, "Started executing the email process");
            // Sending and polling form one flow. An EmailEngineException from either step gets the
            // backend URL attached and is rethrown, and anything else becomes
            // EMAIL_INTERNAL_ERROR.
            requestId = sendEmail(emailRequest, configurationProvider);
            LOGGER.D().debugLog(Logger.T, "Email request initiated successfully with request id : {}", requestId);
            return getEmailStatus(requestId, configurationProvider);
        } catch (EmailEngineException e) {
            LOGGER.E().errorLog(Logger.T, "Unable to proces the emailRequest", e);
            throw e
                   .addAdditionalInfo(EmailConstants.ERROR_INFO_CONFIGURATION_BACKEND_URL, configurationProvider.getEmailConfiguration().getBackendUrl()); 
        } catch (Exception e) {
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_INTERNAL_ERROR, e, EmailConstants.TASK_PROCESSING_REQUEST)
                    .addAdditionalInfo(EmailConstants.ERROR_INFO_ROOT_CAUSE, e.getMessage());
        }  
    }

    @Override
    public String sendEmail(EmailRequest emailRequest, EmailConfigurationProvider configurationProvider) throws EmailEngineException {
        String requestId;
        try {
            LOGGER.D().debugLog(Logger.T, "Started executing the send email process");
            HttpResponse httpResponse = sendEmailRequest(emailRequest, configurationProvider);
            // The send counts as done only when the reply is 200 and carries an id. Otherwise
            // getRequestId throws and no status polling happens.
            requestId = EmailUtils.getRequestId(httpResponse);
        } catch (EmailEngineException e) {
            throw e
                   .addAdditionalInfo(EmailConstants.ERROR_INFO_TASK, EmailConstants.TASK_SUBMIT_EMAIL_REQUEST);
         } catch (Exception e) {
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_INTERNAL_ERROR, e, EmailConstants.TASK_SUBMIT_EMAIL_REQUEST)
                    .addAdditionalInfo(EmailConstants.ERROR_INFO_TASK, EmailConstants.TASK_SUBMIT_EMAIL_REQUEST)
                    .addAdditionalInfo(EmailConstants.ERROR_INFO_ROOT_CAUSE, e.getMessage());
        }

        return requestId;
    }

    @Override
    public EmailResponse getEmailStatus(String requestId, EmailConfigurationProvider configurationProvider) throws EmailEngineException {
        JsonObject emailStatusResponse = null;
        try {
            // Polls at most NUMBER_OF_STATUS_ITERATIONS times, sleeping DEFAULT_WAIT_TIME seconds
            // before every check, the first included. Example: 3 iterations of 5 seconds wait at
            // least 15 seconds when no terminal status appears.
            for (int times = 0; times < EmailProperties.NUMBER_OF_STATUS_ITERATIONS.getValue(); times++) {
                // An interrupt during the sleep is caught below and reported as
                // EMAIL_INTERNAL_ERROR, with the thread's interrupt flag restored.
                Thread.sleep(TimeUnit.SECONDS.toMillis(EmailProperties.DEFAULT_WAIT_TIME.getValue()));

                HttpResponse httpResponse = checkEmailStatus(requestId, configurationProvider);
                // Parsed before the status check, as in getRequestId, so a non-200 reply can
                // supply its "message" text, if it has one.
                emailStatusResponse = EmailUtils.getResponseInJson(EmailConstants.TASK_STATUS_CHECK, httpResponse);
                if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new EmailEngineException(EmailUtils.getErrorMessage(EmailConstants.TASK_STATUS_CHECK, emailStatusResponse), null,
                            httpResponse.getStatusLine().getStatusCode(),
                            EmailEngineErrorCode.EMAIL_INVALID_HTTP_STATUS_CODE.getErrorCode()); 
                }
                LOGGER.D().debugLog(Logger.T, "Email status response : {}", emailStatusResponse);
                // Ends early only when all messages are Submitted or all are Rejected. A mix keeps
                // polling, and after the last iteration the final response is still turned into a
                // result.
                if (EmailUtils.matchEmailStatus(emailStatusResponse, EmailConstants.SUBMITTED_STATUS) || EmailUtils.matchEmailStatus(emailStatusResponse, EmailConstants.REJECTED_STATUS)){
                    break;
                }
            }

            return EmailUtils.createEmailResponse(emailStatusResponse);
        } catch (EmailEngineException e) {
            throw e
                   .addAdditionalInfo(EmailConstants.ERROR_INFO_TASK, EmailConstants.TASK_STATUS_CHECK);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // Non-engine failures here carry the submit task text as detail, while errorTask names
            // the status check.
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_INTERNAL_ERROR, e, EmailConstants.TASK_SUBMIT_EMAIL_REQUEST)
                    .addAdditionalInfo(EmailConstants.ERROR_INFO_TASK, EmailConstants.TASK_STATUS_CHECK)
                    .addAdditionalInfo(EmailConstants.ERROR_INFO_ROOT_CAUSE, e.getMessage());
        } 
    }

    private HttpResponse checkEmailStatus(String emailReqeustId, EmailConfigurationProvider emailConfigurationProvider) throws EmailEngineException {
        try {
            HttpClient httpClient = emailConfigurationProvider.getHttpClient();
            EmailConfiguration emailConfiguration = emailConfigurationProvider.getEmailConfiguration();

            String checkEmailStatusUrl = emailConfiguration.getBackendUrl()
                    .concat(CHECK_STATUS_URL_EXTENSION).concat(emailReqeustId);
            LOGGER.D().debugLog(Logger.T, "Email status check using endpoint : {}", checkEmailStatusUrl);
            HttpGet httpRequest = new HttpGet(checkEmailStatusUrl);
            return addAuthorizationAndSendBackendRequest(httpRequest, httpClient, emailConfiguration);
        } catch (EmailEngineException e) {
            LOGGER.E().errorLog(Logger.T, "Error while checking email status", e);
            throw e
                   .addAdditionalInfo(EmailConstants.ERROR_INFO_STATUS_CHECK_REQUEST_ID, emailReqeustId);
        } 
    }

    /**
     * Method to send a email request for backend.
     *
     * @param emailRequest request object
     * @return HttpResponse response object from backend
     */
    private HttpResponse sendEmailRequest(EmailRequest emailRequest, EmailConfigurationProvider emailConfigurationProvider) throws EmailEngineException {
        HttpClient httpClient = emailConfigurationProvider.getHttpClient();
        EmailConfiguration emailConfiguration = emailConfigurationProvider.getEmailConfiguration();
        
        String emailUrl = emailConfiguration.getBackendUrl().concat(SEND_EMAIL_URL_EXTENSION);
        LOGGER.D().debugLog(Logger.T, "Sending email request using endpoint : {}", emailUrl);
        HttpPost httpRequest = new HttpPost(emailUrl);
        httpRequest.setEntity(prepareEntity(emailRequest));
        return addAuthorizationAndSendBackendRequest(httpRequest, httpClient, emailConfiguration);
    }

    /**
     * Add authorization header and send the request to the server.
     *
     * @param emailRequest request to send
     * @param httpClient client used to execute the request
     * @param emailConfiguration configuration holding the backend token
     * @return HttpResponse response object from backend
     * @throws EmailEngineException
     */
    private HttpResponse addAuthorizationAndSendBackendRequest(HttpUriRequest emailRequest, HttpClient httpClient, EmailConfiguration emailConfiguration) throws EmailEngineException {
        try {
            emailRequest.setHeader(AUTHORIZATION_HEADER, emailConfiguration.getBackendToken());
            return httpClient.execute(emailRequest);
        } catch (IOException e) {
            // Every transport failure, status checks included, is reported with the submit task
            // text.
            throw new EmailEngineException(EmailEngineErrorCode.EMAIL_BACKEND_ERROR, e, EmailConstants.TASK_SUBMIT_EMAIL_REQUEST, e.getMessage())
                    .addAdditionalInfo(EmailConstants.ERROR_INFO_ROOT_CAUSE, e.getMessage()); 
        }
    }

    /**
     * Prepare email string entity object using EmailRequest.
     *
     * @param emailRequest request object
     * @return Http entity to be sent to the backend
     * @throws EmailEngineException throw exception if any problem came while create entity object. i.e. problem in json generation or parsing. If exception occurs, the email will not be sent for backend processing
     */
    private HttpEntity prepareEntity(EmailRequest emailRequest) throws EmailEngineException {
        // The body is fully built and validated before any connection is made, so a bad attachment
        // URL sends nothing.
        String body = EmailUtils.getRequestMessage(emailRequest);
        LOGGER.D().debugLog(Logger.T, "Final request body  to the KMS server is : {}", body);
        // The body is encoded and labelled as UTF-8 JSON.
        return new StringEntity(body, ContentType.APPLICATION_JSON);
    }
}
