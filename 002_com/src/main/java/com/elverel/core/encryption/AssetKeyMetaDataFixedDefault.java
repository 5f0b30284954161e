package com.elverel.core.encryption;

/**
 * Asset keys whose current key is fixed: lookups by id go to the wrapped DAO, while
 * {@link #getCurrentKey()} always names the given key. Used to re-encrypt a schema to one chosen
 * key whatever the repository marks as current. Writes go to the wrapped DAO.
 */
public class AssetKeyMetaDataFixedDefault implements IAssetKeyMetaDataDao
{
    private final AssetKeyMetaData m_currentKey;
    private final IAssetKeyMetaDataDao m_delegate;

    public AssetKeyMetaDataFixedDefault(AssetKeyMetaData currentKey, IAssetKeyMetaDataDao delegate)
    {
        m_currentKey = currentKey;
        m_delegate = delegate;
    }

    @Override
    public AssetKeyMetaData getCurrentKey()
    {
        return m_currentKey;
    }

    @Override
    public AssetKeyMetaData getKey(int id)
    {
        return m_delegate.getKey(id);
    }

    @Override
    public int getNextKeyId()
    {
        return m_delegate.getNextKeyId();
    }

    @Override
    public void save(AssetKeyMetaData metaData)
    {
        m_delegate.save(metaData);
    }

    @Override
    public boolean setCurrentKey(int id)
    {
        return m_delegate.setCurrentKey(id);
    }
}
