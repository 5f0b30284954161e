/*
 * Builds the email client bean from application settings. When the SMTP server setting has a
 * value, it constructs an SMTPClient from the svcmonitor.notification settings plus one
 * smtp.fedramp flag. Optional settings fall back to false or an empty string when absent. When the
 * server setting is null or empty, it returns an inline client whose methods do nothing, so
 * callers get a usable client either way. Spring injects the settings field before the bean method
 * runs.
 */
package com.elverel.cluster.notification;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.notifications.IEmailClient;
import com.elverel.domain.notifications.SMTPClient;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.mime.MimeMessageBuilder;

import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * {@link Configuration} for {@link IEmailClient}.
 *
 */

@Configuration
public class EmailClientFactory {

    @Autowired
    private IAppConfig m_settings;

    /**
     * Create an {@link IEmailClient}
     *
     * @return an {@link IEmailClient} based on the supplied configuration
     */
    @Bean
    public IEmailClient getEmailClient() {
        // This one setting decides between the real client and the no-op client; null and "" both
        // select the no-op branch.
        String server = m_settings.getString("svcmonitor.notification.smtp.server");
        if (!Strings.isNullOrEmpty(server)) {
            // The multipart flag is read only when a server is configured, and the resulting
            // builder is passed as the last SMTPClient argument.
            MimeMessageBuilder messageBuilder = new MimeMessageBuilder(
                m_settings.getBool("svcmonitor.notification.smtp.mime_use_multipart_mixed"));

            // Arguments bind to the SMTPClient constructor by position, and several neighbours
            // share a type (String, boolean), so reordering them still compiles but feeds wrong
            // values. Settings read with getString, getBool or getInt get no default here, while
            // each getProperty read falls back through orElse.
            return new SMTPClient(
                m_settings.getString("svcmonitor.notification.smtp.send_account"),
                m_settings.getString("svcmonitor.notification.smtp.password"),
                server,
                m_settings.getInt("svcmonitor.notification.smtp.port"),
                m_settings.getBool("svcmonitor.notification.smtp.ssl_enabled"),
                m_settings.getInt("svcmonitor.notification.smtp.connectiontimeout"),
                m_settings.getBool("svcmonitor.notification.smtp.ssl_required"),
                m_settings.getBool("svcmonitor.notification.smtp.ssl_check_server_identity"),
                m_settings.getBool("svcmonitor.notification.smtp.ssl_trust_all_hosts"),
                m_settings.getString("svcmonitor.notification.smtp.ssl_ciphers"),
                m_settings.getString("svcmonitor.notification.smtp.ssl_versions"),
                m_settings.getProperty("smtp.fedramp.enabled", Boolean.class).orElse(false),
                m_settings.getProperty("svcmonitor.notification.sfdc.dkim.enabled", Boolean.class).orElse(false),
                m_settings.getProperty("svcmonitor.notification.sfdc.dkim.key", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.sfdc.dkim.domain", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.sfdc.dkim.selector", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.sfdc.mtls.cert.file.path", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.sfdc.kms.cert.dir.path", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.sfdc.cert.monitoring.dir.path", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.smtp.ssl.socketFactory.fallback", Boolean.class).orElse(false),
                m_settings.getProperty("svcmonitor.notification.sfdc.kms.role", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.sfdc.kms.cluster", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.sfdc.kms.customerid", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.sfdc.kms.tag", String.class).orElse(StringUtils.EMPTY),
                m_settings.getProperty("svcmonitor.notification.debug.enable", Boolean.class).orElse(false),
                messageBuilder
            );
        } else {
            // This is a NoOP client that does nothing.  It is used when no SMTP server is configured.
            return new IEmailClient() {
                // Every send overload returns without sending or throwing, so mail is silently
                // discarded when no SMTP server is set.
                @Override
                public void send(List<String> to, String from, String subject, String htmlBody, String textBody, List<? extends IEmailAttachment> images)
                    throws MessagingException {
                    // no-op
                }

                public void send(IEmail email) throws MessagingException {
                    // no-op
                }

                @Override
                public void send(List<String> to, String from, String subject, String body) throws MessagingException {
                    // no-op
                }

                // Reports success for any sender, since no connection is attempted.
                public void testConnection(String from) { }

            };
        }
    }

}
