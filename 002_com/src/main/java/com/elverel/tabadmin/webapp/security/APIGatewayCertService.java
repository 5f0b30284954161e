package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.vallalor.utils.PasswordGenerator;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TLS between the gateway and the API gateway: a new certificate and key (Base64, under the
 * apigateway.ssl.* settings the gateway configuration deployer reads), the key's passphrase and a
 * new trust store password.
 */
@Component
public class APIGatewayCertService extends AbstractConfigCertificateService {
    static final String CERT_BYTES = "apigateway.ssl.cert.bytes";
    static final String KEY_BYTES = "apigateway.ssl.key.file_bytes";
    static final String KEY_PASSPHRASE = "apigateway.ssl.key.passphrase";
    static final String TRUSTSTORE_PASSWORD = "apigateway.ssl.truststore.password";

    @Autowired
    public APIGatewayCertService(ServiceEnvironment serviceEnvironment, ConfigurationService configurationService) {
        super(serviceEnvironment, configurationService);
    }

    /** Stages a new certificate, key, passphrase and trust store password of the API gateway. */
    public void generateTLSCertsAndPasswords() throws Exception {
        Map<String, Object> settings = newCertificateSettings(CERT_BYTES, KEY_BYTES, KEY_PASSPHRASE, true);
        settings.put(TRUSTSTORE_PASSWORD, PasswordGenerator.generatePassword());
        stage(settings);
    }
}
