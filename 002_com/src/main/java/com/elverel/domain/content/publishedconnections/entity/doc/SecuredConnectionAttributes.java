/*
 * Stores an encrypted connection value as a JSON document, together with the id of the key it was
 * encrypted under and the id of the user who saved it. The two-argument constructor fills all
 * three fields from an EncryptedAttribute and the acting user. The no-argument constructor leaves
 * them null for the setters to fill. toString prints only the key id and the saver id, while
 * equals and hashCode use all three fields.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Objects;

public class SecuredConnectionAttributes extends JsonDocument {
    private Integer m_assetKeyId;

    private String m_content;

    private Integer m_savedByUserId;

    public SecuredConnectionAttributes() {
    }

    /**
     * Copies the key id and the encrypted text from the attribute and boxes actorUserId into the
     * Integer field; a null attribute throws NullPointerException.
     */
    public SecuredConnectionAttributes(EncryptedAttribute encryptedAttribute, int actorUserId) {
        m_assetKeyId = encryptedAttribute.getAssetKeyId();
        m_content = encryptedAttribute.getEncryptedText();
        m_savedByUserId = actorUserId;
    }

    public Integer getAssetKeyId() {
        return m_assetKeyId;
    }

    public void setAssetKeyId(Integer assetKeyId) {
        m_assetKeyId = assetKeyId;
    }

    public String getContent() {
        return m_content;
    }

    /**
     * The parameter name differs from the field, but the value becomes the encrypted content that
     * getContent returns.
     */
    public void setContent(String securedValues) {
        m_content = securedValues;
    }

    public Integer getSavedByUserId() {
        return m_savedByUserId;
    }

    public void setSavedByUserId(Integer savedByUserId) {
        m_savedByUserId = savedByUserId;
    }

    @Override
    public String toString() {
        // The encrypted content is left out of the string form, and the label reads
        // SecuredAttributes rather than the class name.
        return "SecuredAttributes{" +
                "assetKeyId=" + m_assetKeyId +
                ", savedByUserId=" + m_savedByUserId +
                '}';
    }

    @Override
    public SecuredConnectionAttributes deepCopy() {
        return (SecuredConnectionAttributes) super.deepCopy();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SecuredConnectionAttributes that = (SecuredConnectionAttributes) o;
        return Objects.equals(m_assetKeyId, that.m_assetKeyId) && Objects.equals(m_content, that.m_content) &&
                Objects.equals(m_savedByUserId, that.m_savedByUserId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_assetKeyId, m_content, m_savedByUserId);
    }

    /**
     * Column type for this document; returnedClass names the class that column values are read as.
     */
    public static class PGJsonbType extends BasePGJsonbType {
        @Override
        public Class<SecuredConnectionAttributes> returnedClass() {
            return SecuredConnectionAttributes.class;
        }
    }
}
