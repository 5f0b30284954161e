package com.elverel.tabadmin.certmanager;

import com.elverel.service.ServiceEnvironment;

/**
 * The base of the services that set up a service's TLS: makes a self-signed certificate and its
 * encrypted key for the host the service runs on.
 */
public abstract class AbstractSecurityService {

    /** A certificate (PEM), its private key (PEM, encrypted) and the key's password. */
    public static class CertificateKeyPair {
        private final String m_certificate;
        private final String m_key;
        private final String m_password;

        public CertificateKeyPair(String certificate, String key, String password) {
            m_certificate = certificate;
            m_key = key;
            m_password = password;
        }

        public String getCertificate() {
            return m_certificate;
        }

        public String getKey() {
            return m_key;
        }

        public String getPassword() {
            return m_password;
        }
    }

    protected final ServiceEnvironment m_serviceEnvironment;

    protected AbstractSecurityService(ServiceEnvironment serviceEnvironment) {
        m_serviceEnvironment = serviceEnvironment;
    }

    /** A new self-signed certificate for this host, with its key and the key's password. */
    public CertificateKeyPair generateCertificateAndKey() throws Exception {
        com.elverel.tabadmin.certmanager.CertificateKeyPair pair =
            SelfSignedCertificates.generate(SelfSignedCertificates.localHostName());
        return new CertificateKeyPair(pair.getPublicCert(), pair.getPrivateKey(), pair.getPassphrase());
    }
}
