package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.AbstractSecurityService;
import com.elverel.tabadmin.webapp.config.ConfigurationService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base of the controller's services that give a service a new TLS certificate: make a
 * self-signed certificate and its encrypted key, and stage them (with the key's passphrase) in the
 * pending configuration, from which the services' configuration deployers write them out when the
 * configuration is applied.
 */
abstract class AbstractConfigCertificateService extends AbstractSecurityService {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    protected final ConfigurationService m_configurationService;

    protected AbstractConfigCertificateService(ServiceEnvironment serviceEnvironment,
                                               ConfigurationService configurationService) {
        super(serviceEnvironment);
        m_configurationService = configurationService;
    }

    /**
     * A new certificate, key and passphrase under the three keys; with {@code base64} the
     * certificate and key (PEM) are kept Base64-encoded, as the deployers of those keys read them.
     */
    protected Map<String, Object> newCertificateSettings(String certKey, String keyKey, String passphraseKey,
                                                         boolean base64) throws Exception {
        CertificateKeyPair pair = generateCertificateAndKey();
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put(certKey, base64 ? encode(pair.getCertificate()) : pair.getCertificate());
        settings.put(keyKey, base64 ? encode(pair.getKey()) : pair.getKey());
        settings.put(passphraseKey, pair.getPassword());
        return settings;
    }

    /** Stages the settings in the pending configuration; their names are logged, not their values. */
    protected void stage(Map<String, Object> settings) throws Exception {
        m_logger.info("Staging new TLS settings {}.", settings.keySet());
        m_configurationService.mergePendingConfiguration(settings);
    }

    private static String encode(String pem) {
        return Base64.getEncoder().encodeToString(pem.getBytes(StandardCharsets.US_ASCII));
    }
}
