package com.elverel.tabadmin.certmanager;

/**
 * A private key (PEM, encrypted with the passphrase) and the certificate of its public key (PEM).
 */
public class CertificateKeyPair {
    private final String m_privateKey;
    private final String m_publicCert;
    private final String m_passphrase;

    public CertificateKeyPair(String privateKey, String publicCert, String passphrase) {
        m_privateKey = privateKey;
        m_publicCert = publicCert;
        m_passphrase = passphrase;
    }

    public String getPrivateKey() {
        return m_privateKey;
    }

    public String getPublicCert() {
        return m_publicCert;
    }

    public String getPassphrase() {
        return m_passphrase;
    }
}
