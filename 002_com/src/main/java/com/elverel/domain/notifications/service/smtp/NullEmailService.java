/*
 * Acts as an email service that never delivers. Every send overload, including the deprecated
 * ones, only writes one debug log line, and canSendEmails reports false.
 */
package com.elverel.domain.notifications.service.smtp;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.service.ISendEmailService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An ISendEmailService that sends nothing and only logs at debug level that no email was sent.
 */
public class NullEmailService implements ISendEmailService {

    public static final String LOG_NO_EMAIL_SENT = "NullEmailService used: email not sent. "
            + "If this seems wrong, search server start-up logs for SMTP errors, or verify SMTP configuration.";

    /**
     * getClass() names the logger after the runtime class, so a subclass logs under its own name.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    @Override
    public void sendEmail(IEmail email) {
        logNoEmailSent();
    }

    @Override
    public boolean canSendEmails() {
        // Callers can check this before sending to learn that any mail would be dropped.
        return false;
    }

    @SuppressWarnings("deprecation")
    public void sendEmail(int userId, String subject, String htmlMessage, String textMessage, List<IEmailAttachment> images) {
        logNoEmailSent();
    }

    @SuppressWarnings("deprecation")
    public void sendEmail(int userId, String subject, String htmlMessage, String textMessage) {
        logNoEmailSent();
    }

    private void logNoEmailSent() {
        m_logger.debug(LOG_NO_EMAIL_SENT);
    }
}
