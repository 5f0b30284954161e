package com.elverel.tabadmin.certmanager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Names the configuration keys that hold the TLS material of a service running in Tomcat: its
 * certificate, key and key passphrase, where its keystore and truststore go and the truststore's
 * password, and for each client the service trusts, the key of that client's certificate.
 */
public class TomcatServiceSslConfig {
    private String m_certAlias;
    private String m_certByte;
    private String m_keyByte;
    private String m_keyStorePath;
    private String m_keyPassphrase;
    private String m_trustStorePath;
    private String m_trustStorePassword;
    private Map<String, String> m_clientAliasAndCertBytes = Collections.emptyMap();

    public String getCertAlias() {
        return m_certAlias;
    }

    public void setCertAlias(String certAlias) {
        m_certAlias = certAlias;
    }

    /** The key of the service's certificate (PEM). */
    public String getCertByte() {
        return m_certByte;
    }

    public void setCertByte(String certByteKey) {
        m_certByte = certByteKey;
    }

    /** The key of the service's private key (PEM). */
    public String getKeyByte() {
        return m_keyByte;
    }

    public void setKeyByte(String keyByteKey) {
        m_keyByte = keyByteKey;
    }

    public String getKeyStorePath() {
        return m_keyStorePath;
    }

    public void setKeyStorePath(String keyStorePathKey) {
        m_keyStorePath = keyStorePathKey;
    }

    /** The key of the passphrase of the private key, which also protects the keystore. */
    public String getKeyPassphrase() {
        return m_keyPassphrase;
    }

    public void setKeyPassphrase(String keyPassphraseKey) {
        m_keyPassphrase = keyPassphraseKey;
    }

    public String getTrustStorePath() {
        return m_trustStorePath;
    }

    public void setTrustStorePath(String trustStorePathKey) {
        m_trustStorePath = trustStorePathKey;
    }

    public String getTrustStorePassword() {
        return m_trustStorePassword;
    }

    public void setTrustStorePassword(String trustStorePasswordKey) {
        m_trustStorePassword = trustStorePasswordKey;
    }

    /** Alias of each trusted client mapped to the key of its certificate, in the order given. */
    public Map<String, String> getClientAliasAndCertBytes() {
        return m_clientAliasAndCertBytes;
    }

    public void setClientAliasAndCertBytes(Map<String, String> clientAliasAndCertBytes) {
        m_clientAliasAndCertBytes = Collections.unmodifiableMap(new LinkedHashMap<>(clientAliasAndCertBytes));
    }
}
