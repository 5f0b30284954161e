/*
 * Holds one keychain row: its id, its stored encrypted attribute, and the new attribute once
 * reencryptKeychainList sets it. hasUpdate tells whether the row must be written back.
 */
package com.elverel.core.encryption;

import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Objects;

public class EncryptedKeychainColumnItem implements IEncryptedKeychainColumnItem
{
    private final Integer m_id;
    private final EncryptedAttribute m_oldEncryptedAttribute;
    private EncryptedAttribute m_newEncryptedAttribute;

    public EncryptedKeychainColumnItem(Integer id, EncryptedAttribute oldEncryptedAttribute)
    {
        m_id = id;
        m_oldEncryptedAttribute = oldEncryptedAttribute;
    }

    @Override
    public Integer getId()
    {
        return m_id;
    }

    @Override
    public EncryptedAttribute getOldEncryptedAttribute()
    {
        return m_oldEncryptedAttribute;
    }

    @Override
    public EncryptedAttribute getNewEncryptedAttribute()
    {
        return m_newEncryptedAttribute;
    }

    @Override
    public void setNewEncryptedAttribute(EncryptedAttribute newEncryptedAttribute)
    {
        m_newEncryptedAttribute = newEncryptedAttribute;
    }

    @Override
    public boolean hasUpdate()
    {
        // This is false when no new value was set, as for items already under the target key, or
        // when the new value equals the old one by equals.
        return m_newEncryptedAttribute != null && !Objects.equals(m_newEncryptedAttribute, m_oldEncryptedAttribute);
    }
}
