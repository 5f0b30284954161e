/*
 * Mutable holder for a keychain as it moves through publishing. It keeps the shared-processing
 * results (the compute-metadata keychain, the OAuth credentials and a done flag), the input
 * keychain in encrypted or non-encrypted form, and the final keychain. Setters return this so
 * calls can be chained, as the handler does.
 */
package com.elverel.domain.publishing.keychain;

import com.google.common.base.Strings;
import com.elverel.domain.content.publishing.KeychainData;

public class PublishingKeychain implements IPublishingKeychain {
    // Shared processing data
    private boolean m_sharedProcessingDone = false;
    private String m_computeMetadataKeychain;
    private String m_oAuthCredentials;

    // Input keychain
    private KeychainData m_keychainData;
    /**
     * When both inputs are set, the handler prefers this non-encrypted form over the keychain
     * data.
     */
    private String m_nonEncryptedKeychain;

    // Final keychain
    private String m_keychain;

    /**
     * Once true, the handler stops reloading the input keychain from the workbook parameters.
     */
    public boolean isSharedProcessingDone() {
        return m_sharedProcessingDone;
    }

    public PublishingKeychain setSharedProcessingDone(boolean sharedProcessingDone) {
        m_sharedProcessingDone = sharedProcessingDone;
        return this;
    }

    public String getComputeMetadataKeychain() {
        return m_computeMetadataKeychain;
    }

    public PublishingKeychain setComputeMetadataKeychain(String computerMetadataKeychain) {
        m_computeMetadataKeychain = computerMetadataKeychain;
        return this;
    }

    public String getOAuthCredentials() {
        return m_oAuthCredentials;
    }

    public PublishingKeychain setOAuthCredentials(String oAuthCredentials) {
        m_oAuthCredentials = oAuthCredentials;
        return this;
    }

    public KeychainData getKeychainData() {
        return m_keychainData;
    }

    public PublishingKeychain setKeychainData(KeychainData keychainData) {
        m_keychainData = keychainData;
        return this;
    }

    public String getNonEncryptedKeychain() {
        return m_nonEncryptedKeychain;
    }

    public PublishingKeychain setNonEncryptedKeychain(String nonEncryptedKeychain) {
        m_nonEncryptedKeychain = nonEncryptedKeychain;
        return this;
    }

    public PublishingKeychain setKeychain(String keychain) {
        m_keychain = keychain;
        return this;
    }

    public String getKeychain() {
        // A final keychain that was never set, or was set to null, reads as an empty string,
        // unlike the other getters, which return null.
        return Strings.nullToEmpty(m_keychain);
    }
}
