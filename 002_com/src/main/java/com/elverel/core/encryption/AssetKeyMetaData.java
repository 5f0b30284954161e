package com.elverel.core.encryption;

import java.util.Objects;

/**
 * An asset key as the repository records it: its id (the asset_key_id that encrypted columns
 * carry), its algorithm, and its key material wrapped by a master key of the crypto keystore
 * (Base64, see {@link AssetKeyStore}) with the id of that master key. {@link #NONE} in both stands
 * for "not given": such metadata describes a key whose material is already stored.
 */
public class AssetKeyMetaData
{
    public static final String NONE = "none";

    private final Integer m_id;
    private final EncryptionAlgorithmSelector.Algorithm m_algorithm;
    private final String m_wrappedKey;
    private final String m_wrappingKeyId;

    public AssetKeyMetaData(Integer id, EncryptionAlgorithmSelector.Algorithm algorithm, String wrappedKey,
                            String wrappingKeyId)
    {
        m_id = Objects.requireNonNull(id, "id");
        m_algorithm = Objects.requireNonNull(algorithm, "algorithm");
        m_wrappedKey = wrappedKey == null ? NONE : wrappedKey;
        m_wrappingKeyId = wrappingKeyId == null ? NONE : wrappingKeyId;
    }

    public Integer getId()
    {
        return m_id;
    }

    public EncryptionAlgorithmSelector.Algorithm getAlgorithm()
    {
        return m_algorithm;
    }

    public String getWrappedKey()
    {
        return m_wrappedKey;
    }

    public String getWrappingKeyId()
    {
        return m_wrappingKeyId;
    }

    /** Whether this metadata carries the wrapped key material. */
    public boolean hasKeyMaterial()
    {
        return !NONE.equals(m_wrappedKey) && !NONE.equals(m_wrappingKeyId);
    }

    @Override
    public String toString()
    {
        // The wrapped key is left out.
        return "AssetKeyMetaData{id=" + m_id + ", algorithm=" + m_algorithm + ", wrappingKeyId=" + m_wrappingKeyId + "}";
    }
}
