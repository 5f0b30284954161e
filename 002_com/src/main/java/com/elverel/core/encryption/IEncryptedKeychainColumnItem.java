package com.elverel.core.encryption;

import com.elverel.domain.user.auth.EncryptedAttribute;

/**
 * One encrypted column value of a repository row, before and after re-encryption.
 */
public interface IEncryptedKeychainColumnItem
{
    Integer getId();

    EncryptedAttribute getOldEncryptedAttribute();

    EncryptedAttribute getNewEncryptedAttribute();

    void setNewEncryptedAttribute(EncryptedAttribute newEncryptedAttribute);

    /** True when a new attribute was set that differs from the old one. */
    boolean hasUpdate();
}
