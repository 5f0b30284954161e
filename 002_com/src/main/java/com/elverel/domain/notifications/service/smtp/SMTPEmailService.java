/*
 * Sends one email per call over an IEmailClient, retrying failed attempts with a Failsafe
 * RetryPolicy and reporting each retry, final success and final failure to an
 * ISendEmailServiceMonitor. sendEmail creates a fresh FailsafeSend, which runs doSendEmail under
 * the policy built once in the constructor. Its listeners log each outcome and build a SendInfo
 * from the Failsafe execution context. Errors that escape the retries are rewrapped: a
 * MessagingException becomes FailedToSendEmailException, and anything else becomes
 * UnexpectedEmailServiceException.
 */
package com.elverel.domain.notifications.service.smtp;

import com.google.common.annotations.VisibleForTesting;
import com.newrelic.api.agent.Trace;
import com.elverel.domain.notifications.IEmailClient;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.exceptions.FailedToSendEmailException;
import com.elverel.domain.notifications.exceptions.UnexpectedEmailServiceException;
import com.elverel.domain.notifications.service.smtp.monitoring.ISendEmailServiceMonitor;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.instrumentation.Instrumented;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.mail.MessagingException;

import net.jodah.failsafe.ExecutionContext;
import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.SyncFailsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This context implements an {@see ISendEmailService} that sends emails through SMTP.
 */
public class SMTPEmailService extends SendEmailServiceImplementingDeprecatedMethods {

    private final int m_maxNumberOfRetries;
    private final int m_backoffTimeInMillesconds;
    private final IEmailClient m_emailClient;
    private final RetryPolicy m_sendRetryPolicy;
    private final ISendEmailServiceMonitor m_monitor;

    private Logger m_logger = LoggerFactory.getLogger(SMTPEmailService.class);

    /**
     * Constructor
     *
     * @param addressRetriever A class to retrieve emails for a specified userid.
     * @param emailClient The client to the email service.
     * @param monitor A monitor of the email service's health :)
     * @param maxNumberOfRetries Maximum number of failed attempts before giving up on sending the email.
     * @param backoffTimeInMilliseconds Time in ms that the system will wait between send attempts.
     */
    public SMTPEmailService(@Nonnull IUserEmailAddressRetriever addressRetriever,
            @Nonnull IEmailClient emailClient,
            @Nonnull ISendEmailServiceMonitor monitor,
            int maxNumberOfRetries,
            int backoffTimeInMilliseconds) {

        super(addressRetriever);
        Objects.requireNonNull(emailClient);
        Objects.requireNonNull(monitor);
        m_emailClient = emailClient;
        m_monitor = monitor;
        m_maxNumberOfRetries = maxNumberOfRetries;
        m_backoffTimeInMillesconds = backoffTimeInMilliseconds;
        // This must run after the two int fields are assigned, because createSendRetryPolicy reads
        // them; called any earlier, it would read both as 0.
        m_sendRetryPolicy = createSendRetryPolicy();
    }

    /**
     * Constructor: same as above but no need to provide a {@link IUserEmailAddressRetriever}, in case the
     * {@link IEmail}s that will be handled are already containing sender's addresses.
     */
    public SMTPEmailService(@Nonnull IEmailClient emailClient,
        @Nonnull ISendEmailServiceMonitor monitor,
        int maxNumberOfRetries,
        int backoffTimeInMilliseconds) {

        this(createDummyAddressRetriever(),
        emailClient,
        monitor,
        maxNumberOfRetries,
        backoffTimeInMilliseconds);
    }

    /**
     * Creates a {@link IUserEmailAddressRetriever} whose methods all throw, so the deprecated methods of
     * {@link SendEmailServiceImplementingDeprecatedMethods} must not be used with it.
     */
    private static IUserEmailAddressRetriever createDummyAddressRetriever() {
        return new IUserEmailAddressRetriever() {
            private static final String ERROR_TEXT = "SMTPEmailService instantiated with dummy address retriever."
                + "Must not use any methods of "
                + "SendEmailServiceImplementingDeprecatedMethods";

            @Override
            public String getUserEmail(int userId) {
                throw new UnsupportedOperationException(ERROR_TEXT);
            }

            @Override
            public String getFromAddressForSite(int userId) {
                throw new UnsupportedOperationException(ERROR_TEXT);
            }
        };
    }

    private RetryPolicy createSendRetryPolicy() {
        // Only MessagingException is retried; other exceptions end the send at once.
        // withMaxRetries counts retries after the first attempt, so a value of 3 allows up to four
        // attempts, with the backoff delay before each retry.
        return new RetryPolicy()
          .retryOn(e->e instanceof MessagingException)
          .withDelay(m_backoffTimeInMillesconds, TimeUnit.MILLISECONDS)
          .withMaxRetries(m_maxNumberOfRetries);
    }

    @VisibleForTesting
    RetryPolicy getSendRetryPolicy() {
        return m_sendRetryPolicy;
    }

    @Override
    public boolean canSendEmails() {
        return true;

    }

    @Override
    @Instrumented("service.sendEmail.sendEmail")
    @Trace( dispatcher = true )
    public void sendEmail(IEmail email) {

        m_logger.info("Trying to send email: {}", email.toShortString());

        try {
            new FailsafeSend(email).send();
        }
        catch( FailsafeException e ) {
            // Failsafe wraps checked exceptions such as MessagingException in FailsafeException,
            // so the cause is unwrapped before it is classified.
            rethrowException(e.getCause(), email);
        }
        catch( Exception e ) {
            // Reached by unchecked exceptions, which Failsafe does not wrap. The exception thrown
            // by rethrowException in the clause above is not caught here, because sibling catch
            // clauses do not cover each other.
            rethrowException(e, email);
        }
    }

    /**
     * Always throws, keeping the original throwable as the cause. A null cause also ends in
     * UnexpectedEmailServiceException.
     */
    private void rethrowException(Throwable exception, IEmail email) {
        if( isJavaxMailMessagingException(exception) ) {
            throw new FailedToSendEmailException("Error delivering email to server " + email.toShortString(),
                    exception);
        }
        throw new UnexpectedEmailServiceException("Unexpected error for email " + email.toShortString(),
                exception);
    }

    private boolean isJavaxMailMessagingException(Throwable e) {
        // A null argument yields false, which is how createSendInfo marks a successful send as not
        // being a server error.
        return e != null && (e instanceof MessagingException);
    }

    class FailsafeSend {

        private final IEmail m_email;

        FailsafeSend(IEmail email) {
            this.m_email = email;
        }

        void send() {

            // run blocks the calling thread through every attempt and backoff delay, then either
            // returns or throws.
            createFailsafeExecutor()
            .run(() -> doSendEmail());
        }

        private SyncFailsafe<Void> createFailsafeExecutor() {
            // onRetry fires for each failed attempt that will be retried; onSuccess or onFailure
            // fires once the whole execution has completed.
            return Failsafe.<Void>with(m_sendRetryPolicy)
                    .onSuccess((nada, context) -> monitorEmailSentSuccessfully(context))
                    .onRetry((nada, e, context) -> monitorNeedToRetrySendingEmail(e, context))
                    .onFailure((nada, e, context) -> monitorFailedToSendEmail(e, context));
        }

        /**
         * Each attempt is instrumented separately from sendEmail's own metric, so the two counts
         * differ by the number of retries.
         */
        @Instrumented("service.sendEmail.worker.send.attempt")
        private void doSendEmail() throws MessagingException {
            m_emailClient.send(m_email);
        }

        private void monitorFailedToSendEmail(Throwable lastException, ExecutionContext context) {
            // SLF4J takes the trailing throwable as the exception to log with its stack trace, not
            // as a placeholder value. The full email is logged here, while sendEmail logs only its
            // short form.
            m_logger.error("Error sending email. Giving up. Email info: {}", m_email, lastException);
            m_monitor.monitorFailedToSendEmail(
                    m_email,
                    createSendInfo(context, lastException));
        }

        private void monitorNeedToRetrySendingEmail(Throwable lastException, ExecutionContext context) {
            m_logger.warn("Error sending email. Trying again. Email info: {}", m_email, lastException);
            m_monitor.monitorRetrySendingEmail(
                    m_email,
                    createSendInfo(context, lastException));
        }

        private void monitorEmailSentSuccessfully(ExecutionContext context) {
            m_logger.info("Email successfully sent: {}", m_email);
            m_monitor.monitorEmailSentSuccessfully(
                    m_email,
                    createSendInfo(context, null));
        }

        /**
         * Duration is the Failsafe elapsed time since the execution started, so it covers every
         * attempt and backoff delay so far. nbOfTries is the execution count that the context
         * reports when the callback runs.
         */
        private ISendEmailServiceMonitor.SendInfo createSendInfo(ExecutionContext context, Throwable cause) {
            ISendEmailServiceMonitor.SendInfo sendInfo = new ISendEmailServiceMonitor.SendInfo();
            sendInfo.causeOfFailedSend = cause;
            sendInfo.isSMTPServerException = isJavaxMailMessagingException(cause);
            sendInfo.duration = Duration.ofNanos(context.getElapsedTime().toNanos());
            sendInfo.nbOfTries = context.getExecutions();
            return sendInfo;
        }
    }
}
