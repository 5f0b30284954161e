/*
 * Pairs decrypted plain text with its asset key id, the counterpart of EncryptedAttribute.
 */
package com.elverel.domain.user.auth;

public class UnencryptedAttribute {
    private final String m_plainText;
    private final Integer m_assetKeyId;

    public UnencryptedAttribute(Integer assetKeyId, String plainText) {
        m_plainText = plainText;
        m_assetKeyId = assetKeyId;
    }

    public String getPlainText() {
        return m_plainText;
    }

    public Integer getAssetKeyId() {
        return m_assetKeyId;
    }

    /**
     * False whenever plainText is null, even if a key id is set.
     */
    public boolean hasValue() {
        return m_plainText != null;
    }
}
