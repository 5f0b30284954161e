/*
 * Read-only view of a publishing keychain's intermediate and final values, as filled in by the
 * workbook keychain handler.
 */
package com.elverel.domain.publishing.keychain;

import com.elverel.domain.content.publishing.KeychainData;

public interface IPublishingKeychain {
    String getComputeMetadataKeychain();

    String getOAuthCredentials();

    KeychainData getKeychainData();

    String getNonEncryptedKeychain();

    String getKeychain();
}
