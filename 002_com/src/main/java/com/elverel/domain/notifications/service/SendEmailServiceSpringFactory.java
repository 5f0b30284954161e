/*
 * Builds the two email beans for the Spring context: a synchronous sender from application config,
 * and an asynchronous queueing sender wrapped around it. Neither bean method fails start-up. Each
 * falls back to a do-nothing service when the config is incomplete, when the builder throws its
 * own failure exception, or when the builder returns null. The async bean takes an
 * ISendEmailService that Spring resolves from the context and checks its canSendEmails first, so a
 * synchronous sender that cannot send also yields a do-nothing async service.
 */
package com.elverel.domain.notifications.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.notifications.service.async.AsyncSendEmailServiceFromAppConfigBuilder;
import com.elverel.domain.notifications.service.async.NullAsyncEmailService;
import com.elverel.domain.notifications.service.smtp.NullEmailService;
import com.elverel.domain.notifications.service.smtp.SMTPEmailServiceFromAppConfigBuilder;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 
 * Builder tries creating SMTP service and if its incomplete creates  NullEmailService.
 * Then builder tries creating AsyncSendEmailService and if that fails creates NullAsyncEmailService
 *
 */
@Configuration
public class SendEmailServiceSpringFactory {
    private final Logger m_logger = LoggerFactory.getLogger(SendEmailServiceSpringFactory.class);

    @Bean
    @Autowired
    public ISendEmailService smtpEmailService(IAppConfig app, IUserEmailAddressRetriever userEmailAddressRetriever) {
        SMTPEmailServiceFromAppConfigBuilder builder = new SMTPEmailServiceFromAppConfigBuilder(app, userEmailAddressRetriever);
        // Checked before building so that a server with no SMTP settings logs at info level and
        // gets NullEmailService, leaving warnings for real build failures.
        if (!builder.canCreateSmtpService()) {
            m_logger.info("SMTP not configured: creating NullEmailService. No emails will be sent.");
            return new NullEmailService();
        }

        ISendEmailService emailService;
        // Only the builder's own failure exception is caught here; any other exception from
        // createSmtpService propagates and fails creation of this bean.
        try {
            emailService = builder.createSmtpService();
        } catch (SMTPEmailServiceFromAppConfigBuilder.FailedToCreateSmtpServiceException ex) {
            m_logger.warn("Failed to create SMTP email service", ex);
            return new NullEmailService();
        }

        if (emailService == null) {
            m_logger.warn("SMTP email service builder returned null: creating NullEmailService. No emails will be sent.");
            return new NullEmailService();
        } else {
            m_logger.info("Successfully created email service SMTPSendEmailService");
            return emailService;
        }
    }

    @Bean
    @Autowired
    public IAsyncSendEmailService asyncEmailService(IAppConfig appConfig, ISendEmailService synchronousEmailService) {
        // Both a missing sender and one that cannot send give NullAsyncEmailService, so no thread
        // pool is built when nothing could be delivered.
        if (synchronousEmailService == null || !synchronousEmailService.canSendEmails()) {
            m_logger.info("Email service not configured: creating NullAsyncEmailService. No emails will be sent.");

            return new NullAsyncEmailService();
        }

        AsyncSendEmailServiceFromAppConfigBuilder emailBuilder = new AsyncSendEmailServiceFromAppConfigBuilder(appConfig, synchronousEmailService);

        IAsyncSendEmailService emailService;
        // createAsyncService wraps any RuntimeException in
        // FailedToCreateAsyncEmailServiceException. A bad pool setting, such as a worker count of
        // 0, therefore lands in this catch and gives NullAsyncEmailService.
        try {
            emailService = emailBuilder.createAsyncService();
        } catch (AsyncSendEmailServiceFromAppConfigBuilder.FailedToCreateAsyncEmailServiceException ex) {
            m_logger.warn("Failed to create asynchronous email service", ex);
            return new NullAsyncEmailService();
        }

        if (emailService == null) {
            m_logger.warn("Asynchronous email service builder returned null: creating NullEmailService. No emails will be sent.");
            return new NullAsyncEmailService();
        } else {
            m_logger.info("Successfully created email service AsyncSendEmailService");
            return emailService;
        }

    }

}
