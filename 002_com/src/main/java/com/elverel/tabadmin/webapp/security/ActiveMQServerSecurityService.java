package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.vallalor.utils.PasswordGenerator;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TLS of the message broker: a new certificate, key and passphrase under the activemqserver.ssl.*
 * settings its key store and trust store deployers read, and a new trust store password.
 */
@Component
public class ActiveMQServerSecurityService extends AbstractConfigCertificateService {
    static final String CERT_BYTES = "activemqserver.ssl.cert.bytes";
    static final String KEY_BYTES = "activemqserver.ssl.key.file_bytes";
    static final String KEY_PASSPHRASE = "activemqserver.ssl.key.passphrase";
    static final String TRUSTSTORE_PASSWORD = "activemqserver.ssl.truststore.password";

    @Autowired
    public ActiveMQServerSecurityService(ServiceEnvironment serviceEnvironment, ConfigurationService configurationService) {
        super(serviceEnvironment, configurationService);
    }

    /** Stages a new certificate, key and trust store password of the broker. */
    public void setupSSL() throws Exception {
        Map<String, Object> settings = newCertificateSettings(CERT_BYTES, KEY_BYTES, KEY_PASSPHRASE, false);
        settings.put(TRUSTSTORE_PASSWORD, PasswordGenerator.generatePassword());
        stage(settings);
    }
}
