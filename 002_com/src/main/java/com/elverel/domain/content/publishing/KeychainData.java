package com.elverel.domain.content.publishing;

/**
 * The keychains a publish request sent, already decrypted: the full keychain, and optionally the
 * managed keychain and the saved credentials.
 */
public class KeychainData {

    private String m_decryptedKeychain;
    private String m_decryptedManagedKeychain;
    private String m_decryptedSavedCredentials;

    public String getDecryptedKeychain() {
        return m_decryptedKeychain;
    }

    public void setDecryptedKeychain(String decryptedKeychain) {
        m_decryptedKeychain = decryptedKeychain;
    }

    public String getDecryptedManagedKeychain() {
        return m_decryptedManagedKeychain;
    }

    public void setDecryptedManagedKeychain(String decryptedManagedKeychain) {
        m_decryptedManagedKeychain = decryptedManagedKeychain;
    }

    public String getDecryptedSavedCredentials() {
        return m_decryptedSavedCredentials;
    }

    public void setDecryptedSavedCredentials(String decryptedSavedCredentials) {
        m_decryptedSavedCredentials = decryptedSavedCredentials;
    }
}
