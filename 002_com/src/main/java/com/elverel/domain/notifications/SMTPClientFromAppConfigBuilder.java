/*
 * Builds an SMTPClient from app config values read through IAppConfig. Most keys share the SMTP
 * prefix, while the DKIM, mTLS, KMS, certificate-monitoring, FedRAMP and debug keys are named in
 * full. A missing string becomes "" (or null for the server), a missing flag becomes false, the
 * port becomes 25 and the connection timeout becomes null.
 */
package com.elverel.domain.notifications;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.notifications.mime.MimeMessageBuilder;

/**
 * Creates the {@link SMTPClient} that the SMTP settings of the app config describe.
 */
public class SMTPClientFromAppConfigBuilder {
    /**
     * Keys are built by concatenation, so PREFIX + "port" reads
     * "svcmonitor.notification.smtp.port"; the trailing dot must stay.
     */
    private static final String PREFIX = "svcmonitor.notification.smtp.";

    private final IAppConfig m_appConfig;

    public SMTPClientFromAppConfigBuilder(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    /**
     * Whether an SMTP server is configured.
     */
    public boolean isSmtpServerConfigured() {
        // True only when the server key holds a non-empty string; both an absent key and "" count
        // as not configured.
        return !Strings.isNullOrEmpty(string(PREFIX + "server", null));
    }

    public SMTPClient createSmtpClient() {
        // The multipart/mixed flag is read here and fixed into the builder, so every message this
        // client builds uses the same MIME layout.
        MimeMessageBuilder messageBuilder = new MimeMessageBuilder(bool(PREFIX + "mime_use_multipart_mixed"));
        // The arguments are positional and many share a type (runs of Strings and booleans), so a
        // swap against the SMTPClient constructor still compiles and silently mixes up settings.
        // The server falls back to null rather than "", and createSmtpClient does not check
        // isSmtpServerConfigured itself.
        return new SMTPClient(
            string(PREFIX + "send_account", ""),
            string(PREFIX + "password", ""),
            string(PREFIX + "server", null),
            m_appConfig.getProperty(PREFIX + "port", Integer.class).orElse(25),
            bool(PREFIX + "ssl_enabled"),
            m_appConfig.getProperty(PREFIX + "connectiontimeout", Integer.class).orElse(null),
            bool(PREFIX + "ssl_required"),
            bool(PREFIX + "ssl_check_server_identity"),
            bool(PREFIX + "ssl_trust_all_hosts"),
            string(PREFIX + "ssl_ciphers", ""),
            string(PREFIX + "ssl_versions", ""),
            bool("smtp.fedramp.enabled"),
            bool("svcmonitor.notification.sfdc.dkim.enabled"),
            string("svcmonitor.notification.sfdc.dkim.key", ""),
            string("svcmonitor.notification.sfdc.dkim.domain", ""),
            string("svcmonitor.notification.sfdc.dkim.selector", ""),
            string("svcmonitor.notification.sfdc.mtls.cert.file.path", ""),
            string("svcmonitor.notification.sfdc.kms.cert.dir.path", ""),
            string("svcmonitor.notification.sfdc.cert.monitoring.dir.path", ""),
            bool(PREFIX + "ssl.socketFactory.fallback"),
            string("svcmonitor.notification.sfdc.kms.role", ""),
            string("svcmonitor.notification.sfdc.kms.cluster", ""),
            string("svcmonitor.notification.sfdc.kms.customerid", ""),
            string("svcmonitor.notification.sfdc.kms.tag", ""),
            bool("svcmonitor.notification.debug.enable"),
            messageBuilder);
    }

    /**
     * Reads the key as a String; only an absent value gives defaultValue.
     */
    private String string(String key, String defaultValue) {
        return m_appConfig.getProperty(key, String.class).orElse(defaultValue);
    }

    /**
     * An absent flag reads as false, so each optional feature stays off unless its key is set.
     */
    private boolean bool(String key) {
        return m_appConfig.getProperty(key, Boolean.class).orElse(false);
    }
}
