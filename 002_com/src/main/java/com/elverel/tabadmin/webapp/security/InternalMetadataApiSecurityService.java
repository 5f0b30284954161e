package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.webapp.config.ConfigurationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TLS of the internal metadata API endpoint. The tree names no settings for it, so this class names
 * them: internalmetadataapi.ssl.cert.bytes and internalmetadataapi.ssl.key.file_bytes (Base64) and
 * internalmetadataapi.ssl.key.passphrase.
 */
@Component
public class InternalMetadataApiSecurityService extends AbstractConfigCertificateService {
    static final String CERT_BYTES = "internalmetadataapi.ssl.cert.bytes";
    static final String KEY_BYTES = "internalmetadataapi.ssl.key.file_bytes";
    static final String KEY_PASSPHRASE = "internalmetadataapi.ssl.key.passphrase";

    private final IConfiguration m_configuration;

    @Autowired
    public InternalMetadataApiSecurityService(ServiceEnvironment serviceEnvironment,
                                              ConfigurationService configurationService, IConfiguration configuration) {
        super(serviceEnvironment, configurationService);
        m_configuration = configuration;
    }

    /** Stages a new certificate and key when there is none yet, or always with {@code force}. */
    public void setupSSLIfNeeded(boolean force) throws Exception {
        String current = m_configuration.getProperty(CERT_BYTES);
        if (force || current == null || current.isEmpty()) {
            stage(newCertificateSettings(CERT_BYTES, KEY_BYTES, KEY_PASSPHRASE, true));
        }
    }
}
