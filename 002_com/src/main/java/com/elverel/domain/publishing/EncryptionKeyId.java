/*
 * Wraps a key id string: get exposes it whole, while toString prints only its leading segment.
 */
package com.elverel.domain.publishing;

public final class EncryptionKeyId {

    private final String m_keyId;

    public EncryptionKeyId(String keyId)
    {
        m_keyId = keyId;
    }

    public String get()
    {
        return m_keyId;
    }

    @Override
    public String toString()
    {
        // Null or empty gives ""; otherwise "abc|def" is split on the bar and prints "abc".
        if (m_keyId != null && !m_keyId.isEmpty())
        {
                String[] tokens = m_keyId.split("\\|");
                return tokens[0]; // Just printing the key ID itself.
        }
        return "";
    }
}
