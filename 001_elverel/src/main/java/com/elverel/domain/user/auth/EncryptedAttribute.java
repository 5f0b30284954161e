/*
 * Holds a piece of cipher text together with the id of the asset key it belongs to, as an
 * immutable value that is compared by both parts.
 */
package com.elverel.domain.user.auth;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class EncryptedAttribute {
    private final String m_encryptedText;
    private final Integer m_assetKeyId;

    public EncryptedAttribute(Integer assetKeyId, String encryptedText) {
        m_encryptedText = encryptedText;
        m_assetKeyId = assetKeyId;
    }

    public String getEncryptedText() {
        return m_encryptedText;
    }

    public Integer getAssetKeyId() {
        return m_assetKeyId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The exact class check means a subclass instance never equals a plain EncryptedAttribute.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EncryptedAttribute other = (EncryptedAttribute) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder()
            .append(getEncryptedText(), other.getEncryptedText())
            .append(getAssetKeyId(), other.getAssetKeyId());
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder()
            .append(getEncryptedText())
            .append(getAssetKeyId());
        return hashCodeBuilder.toHashCode();
    }
}
