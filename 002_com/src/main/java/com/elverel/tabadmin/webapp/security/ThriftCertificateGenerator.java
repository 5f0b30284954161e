package com.elverel.tabadmin.webapp.security;

import com.elverel.tabadmin.certmanager.CertificateKeyPair;
import com.elverel.tabadmin.certmanager.ThriftCertificateHelper;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.vallalor.utils.PasswordGenerator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The key pair of the mutual TLS between the services' Thrift endpoints: a new key, certificate,
 * passphrase and key and trust store passwords, staged under the thrift.mtls.* settings the Thrift
 * key store deployer reads.
 */
@Component
public class ThriftCertificateGenerator {
    private final ConfigurationService m_configurationService;

    @Autowired
    public ThriftCertificateGenerator(ConfigurationService configurationService) {
        m_configurationService = configurationService;
    }

    /** Stages a new key pair and store passwords in the pending configuration. */
    public void perform() throws Exception {
        CertificateKeyPair keypair = ThriftCertificateHelper.generateKeyPair(null, null, null, null);
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("thrift.mtls.key.bytes", keypair.getPrivateKey());
        settings.put("thrift.mtls.cert.bytes", keypair.getPublicCert());
        settings.put("thrift.mtls.key.passphrase", keypair.getPassphrase());
        settings.put("thrift.mtls.keystore.password", PasswordGenerator.generatePassword());
        settings.put("thrift.mtls.truststore.password", PasswordGenerator.generatePassword());
        m_configurationService.mergePendingConfiguration(settings);
    }
}
