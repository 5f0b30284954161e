package com.elverel.tabadmin.webapp.security;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.webapp.config.ConfigurationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TLS of the on-premises data engine (Hyper): a new certificate and key, Base64, under
 * hyper.ssl.cert.bytes and hyper.ssl.key.file_bytes, as the Hyper configuration deployers read
 * them; the key's passphrase under hyper.ssl.key.passphrase, a name this class chooses.
 */
@Component
public class HyperSecurityService extends AbstractConfigCertificateService {
    static final String CERT_BYTES = "hyper.ssl.cert.bytes";
    static final String KEY_BYTES = "hyper.ssl.key.file_bytes";
    static final String KEY_PASSPHRASE = "hyper.ssl.key.passphrase";

    @Autowired
    public HyperSecurityService(ServiceEnvironment serviceEnvironment, ConfigurationService configurationService) {
        super(serviceEnvironment, configurationService);
    }

    /** Stages a new certificate and key, whether or not the data engine has one already. */
    public void forceSetupSSL() throws Exception {
        stage(newCertificateSettings(CERT_BYTES, KEY_BYTES, KEY_PASSPHRASE, true));
    }
}
