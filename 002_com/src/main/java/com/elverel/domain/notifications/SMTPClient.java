/*
 * Builds one JavaMail Session in the constructor and reuses it for every message this client
 * sends. Each public send overload passes its arguments and that session to the
 * MimeMessageBuilder, and the private send hands the resulting MimeMessage to Transport.send.
 * Configuration is read only in the constructor, so a changed setting takes effect only in a new
 * client. A null Boolean setting counts as false throughout.
 */
package com.elverel.domain.notifications;

import com.google.common.base.Strings;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.mime.MimeMessageBuilder;

import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends email through an SMTP server with JavaMail: with STARTTLS when SSL is enabled (and only so
 * when it is required), and with authentication when an account is configured.
 * <p>
 * Signing mail with DKIM and client certificates kept by a key management service are not available
 * in this build: a client configured for them refuses to be created rather than send mail that is
 * not signed or authenticated as configured.
 */
public class SMTPClient implements IEmailClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(SMTPClient.class);

    private final Session m_session;
    private final MimeMessageBuilder m_messageBuilder;

    @SuppressWarnings("checkstyle:ParameterNumber")
    public SMTPClient(String sendAccount, String password, String server, Integer port, Boolean sslEnabled,
                      Integer connectionTimeout, Boolean sslRequired, Boolean sslCheckServerIdentity,
                      Boolean sslTrustAllHosts, String sslCiphers, String sslVersions, Boolean fedrampEnabled,
                      Boolean dkimEnabled, String dkimKey, String dkimDomain, String dkimSelector,
                      String mtlsCertFilePath, String kmsCertDirPath, String certMonitoringDirPath,
                      Boolean socketFactoryFallback, String kmsRole, String kmsCluster, String kmsCustomerId,
                      String kmsTag, Boolean debugEnabled, MimeMessageBuilder messageBuilder) {
        // These checks run before any property is set, so a refused configuration never builds a
        // session.
        if (isTrue(dkimEnabled)) {
            throw new IllegalStateException("DKIM signing of email is not available; turn it off to send email.");
        }
        // A non-empty certificate file path or KMS role is enough to refuse the configuration. The
        // other KMS arguments do not trigger this check.
        if (!Strings.isNullOrEmpty(mtlsCertFilePath) || !Strings.isNullOrEmpty(kmsRole)) {
            throw new IllegalStateException(
                "Client certificates for the SMTP server are not available; remove them to send email.");
        }

        // Either flag forces TLS. With sslEnabled null and fedrampEnabled true, STARTTLS is
        // enabled and required, and the server identity is checked.
        final boolean requireTls = isTrue(sslRequired) || isTrue(fedrampEnabled);
        Properties properties = new Properties();
        properties.put("mail.transport.protocol", "smtp");
        properties.put("mail.smtp.host", server);
        // With no port set, JavaMail uses its default SMTP port.
        if (port != null) {
            properties.put("mail.smtp.port", String.valueOf(port));
        }
        // A single value in milliseconds serves as the connect, read and write timeout. Null, zero
        // or a negative value sets none of them, leaving JavaMail's defaults, which do not time
        // out.
        if (connectionTimeout != null && connectionTimeout > 0) {
            properties.put("mail.smtp.connectiontimeout", String.valueOf(connectionTimeout));
            properties.put("mail.smtp.timeout", String.valueOf(connectionTimeout));
            properties.put("mail.smtp.writetimeout", String.valueOf(connectionTimeout));
        }
        // STARTTLS is offered whenever SSL is enabled, but it is required only when requireTls
        // holds.
        properties.put("mail.smtp.starttls.enable", String.valueOf(isTrue(sslEnabled) || requireTls));
        properties.put("mail.smtp.starttls.required", String.valueOf(requireTls));
        properties.put("mail.smtp.ssl.checkserveridentity",
                       String.valueOf(isTrue(sslCheckServerIdentity) || isTrue(fedrampEnabled)));
        // Trusting every host is ignored when fedrampEnabled is set.
        if (isTrue(sslTrustAllHosts) && !isTrue(fedrampEnabled)) {
            properties.put("mail.smtp.ssl.trust", "*");
        }
        if (!Strings.isNullOrEmpty(sslCiphers)) {
            // JavaMail expects a list separated by whitespace, so commas become spaces. "A,B"
            // becomes "A B", and trim() strips only the ends.
            properties.put("mail.smtp.ssl.ciphersuites", sslCiphers.replace(',', ' ').trim());
        }
        if (!Strings.isNullOrEmpty(sslVersions)) {
            properties.put("mail.smtp.ssl.protocols", sslVersions.replace(',', ' ').trim());
        }
        if (socketFactoryFallback != null) {
            properties.put("mail.smtp.socketFactory.fallback", String.valueOf(socketFactoryFallback));
        }

        Authenticator authenticator = null;
        // Authentication is turned on only for a non-empty account. A null password is sent as an
        // empty string.
        if (!Strings.isNullOrEmpty(sendAccount)) {
            properties.put("mail.smtp.auth", "true");
            final PasswordAuthentication credentials = new PasswordAuthentication(sendAccount,
                                                                                  password == null ? "" : password);
            // The same credentials object answers every authentication request that the session
            // makes.
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return credentials;
                }
            };
        }
        // getInstance creates a session of this client's own rather than the shared default
        // session, so clients with different settings do not interfere with each other.
        m_session = Session.getInstance(properties, authenticator);
        m_session.setDebug(isTrue(debugEnabled));
        m_messageBuilder = messageBuilder == null ? new MimeMessageBuilder(false) : messageBuilder;
        // The log shows host, port and the TLS flags, never the account or the password. A null
        // port prints as "null".
        LOGGER.info("SMTP client for {}:{} (STARTTLS {}, required {})", server, port,
                    properties.get("mail.smtp.starttls.enable"), requireTls);
    }

    @Override
    public void send(List<String> to, String from, String subject, String body) throws MessagingException {
        send(m_messageBuilder.build(m_session, from, to, subject, body));
    }

    @Override
    public void send(List<String> to, String from, String subject, String htmlBody, String textBody,
                     List<? extends IEmailAttachment> images) throws MessagingException {
        send(m_messageBuilder.build(m_session, from, to, subject, htmlBody, textBody, images));
    }

    @Override
    public void send(IEmail email) throws MessagingException {
        send(m_messageBuilder.build(m_session, email));
    }

    private void send(MimeMessage message) throws MessagingException {
        // The static Transport.send connects with the message's session, sends the message and
        // closes the connection, all within each call.
        Transport.send(message);
    }

    private static boolean isTrue(Boolean value) {
        // Treats null as false, so an unset option behaves as switched off.
        return value != null && value;
    }
}
