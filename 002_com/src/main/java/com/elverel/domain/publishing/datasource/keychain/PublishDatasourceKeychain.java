/*
 * Stores a datasource keychain's encrypted form on top of the base publishing keychain. The
 * no-argument constructor leaves the field null until the setter fills it.
 */
package com.elverel.domain.publishing.datasource.keychain;

import com.elverel.domain.publishing.keychain.PublishingKeychain;
import com.elverel.domain.user.auth.EncryptedAttribute;

public class PublishDatasourceKeychain extends PublishingKeychain implements IPublishDatasourceKeychain {

    public PublishDatasourceKeychain() {
    }

    private EncryptedAttribute m_encryptedKeychain;

    @Override
    public EncryptedAttribute getEncryptedKeychain() {
        return m_encryptedKeychain;
    }

    /**
     * Returns this instance typed as the base PublishingKeychain, so a chained call can reach only
     * base-class methods.
     */
    public PublishingKeychain setEncryptedKeychain(EncryptedAttribute encryptedKeychain) {
        m_encryptedKeychain = encryptedKeychain;
        return this;
    }

}
