/*
 * Extends the publishing keychain contract with read access to a keychain that is kept in
 * encrypted form.
 */
package com.elverel.domain.publishing.datasource.keychain;

import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.user.auth.EncryptedAttribute;

public interface IPublishDatasourceKeychain extends IPublishingKeychain {
    EncryptedAttribute getEncryptedKeychain();
}
