package com.elverel.core.encryption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A row of asset_keys: the asset keys that the asset_key_id columns of encrypted values refer to.
 * Columns: id (the asset key id, assigned by the caller), algorithm (the name of an
 * {@link EncryptionAlgorithmSelector.Algorithm}), wrapped_key (the key wrapped by a master key,
 * Base64), wrapping_key_id (the id of that master key in the crypto keystore) and is_current (true
 * on the one row new values are encrypted with).
 */
@Entity
@Table(name = "asset_keys")
public class AssetKeyEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer m_id;
    private String m_algorithm;
    private String m_wrappedKey;
    private String m_wrappingKeyId;
    private boolean m_current;

    @Id
    @Column(name = "id")
    public Integer getId()
    {
        return m_id;
    }

    @Column(name = "algorithm", nullable = false)
    public String getAlgorithm()
    {
        return m_algorithm;
    }

    @Column(name = "wrapped_key", nullable = false)
    public String getWrappedKey()
    {
        return m_wrappedKey;
    }

    @Column(name = "wrapping_key_id", nullable = false)
    public String getWrappingKeyId()
    {
        return m_wrappingKeyId;
    }

    @Column(name = "is_current", nullable = false)
    public boolean isCurrent()
    {
        return m_current;
    }

    public void setId(Integer id)
    {
        m_id = id;
    }

    public void setAlgorithm(String algorithm)
    {
        m_algorithm = algorithm;
    }

    public void setWrappedKey(String wrappedKey)
    {
        m_wrappedKey = wrappedKey;
    }

    public void setWrappingKeyId(String wrappingKeyId)
    {
        m_wrappingKeyId = wrappingKeyId;
    }

    public void setCurrent(boolean current)
    {
        m_current = current;
    }
}
