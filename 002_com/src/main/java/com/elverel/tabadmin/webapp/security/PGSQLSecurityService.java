package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.webapp.config.ConfigurationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TLS of the embedded repository: a new certificate (pgsql.ssl.cert.bytes, Base64 as
 * PgsqlSecurityHelper reads it) and key. The tree names no setting for the key, so this class
 * names them: pgsql.ssl.key.file_bytes (Base64) and pgsql.ssl.key.passphrase.
 */
@Component
public class PGSQLSecurityService extends AbstractConfigCertificateService {
    static final String CERT_BYTES = "pgsql.ssl.cert.bytes";
    static final String KEY_BYTES = "pgsql.ssl.key.file_bytes";
    static final String KEY_PASSPHRASE = "pgsql.ssl.key.passphrase";

    @Autowired
    public PGSQLSecurityService(ServiceEnvironment serviceEnvironment, ConfigurationService configurationService) {
        super(serviceEnvironment, configurationService);
    }

    /** Stages a new certificate and key of the repository in the pending configuration. */
    public void setupPgsqlSSL() throws Exception {
        stage(newCertificateSettings(CERT_BYTES, KEY_BYTES, KEY_PASSPHRASE, true));
    }
}
