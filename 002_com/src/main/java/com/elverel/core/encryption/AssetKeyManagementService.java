package com.elverel.core.encryption;

import com.vallalor.core.config.IAppConfig;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records the asset keys of the repository and which of them is current. Every key it records or
 * marks must unwrap with a master key of this service's keystore (see {@link AssetKeyStore}).
 */
@Component
public class AssetKeyManagementService
{
    private final IAssetKeyMetaDataDao m_assetKeyMetaDataDao;
    private final EncryptionAlgorithmSelector m_algorithmSelector;
    private final AssetKeyStore m_assetKeyStore;

    @Autowired
    public AssetKeyManagementService(IAssetKeyMetaDataDao assetKeyMetaDataDao, EncryptionAlgorithmSelector algorithmSelector,
                                     IAppConfig appConfig)
    {
        m_assetKeyMetaDataDao = assetKeyMetaDataDao;
        m_algorithmSelector = algorithmSelector;
        m_assetKeyStore = new AssetKeyStore(appConfig);
    }

    /**
     * Records the asset key. Metadata without key material (as after a repository restore) names a
     * key whose material is already stored; its algorithm must be that key's.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void saveAssetKeyMetadata(AssetKeyMetaData metaData) throws IOException, AssetKeyStoreException
    {
        m_assetKeyStore.getKey(metaData.hasKeyMaterial() ? metaData : getStoredKey(metaData));
        m_assetKeyMetaDataDao.save(metaData);
    }

    /** Makes the stored asset key of the metadata's id the one new values are encrypted with. */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setCurrentAssetKeyMarker(AssetKeyMetaData metaData) throws IOException, AssetKeyStoreException
    {
        m_assetKeyStore.getKey(getStoredKey(metaData));
        m_assetKeyMetaDataDao.setCurrentKey(metaData.getId());
    }

    /** Whether the repository holds the asset key and its material unwraps here. */
    public boolean doesAssetKeyExist(int assetKeyId) throws IOException
    {
        AssetKeyMetaData stored = m_assetKeyMetaDataDao.getKey(assetKeyId);
        if (stored == null)
        {
            return false;
        }
        try
        {
            m_assetKeyStore.getKey(stored);
            return true;
        } catch (AssetKeyStoreException e)
        {
            return false;
        }
    }

    /**
     * The current asset key; when the repository has none yet, a new key of the default algorithm
     * is made, recorded and marked current.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public AssetKeyMetaData getOrCreateCurrentKey() throws IOException, AssetKeyStoreException
    {
        AssetKeyMetaData current = m_assetKeyMetaDataDao.getCurrentKey();
        if (current != null)
        {
            return current;
        }
        AssetKeyMetaData created = m_assetKeyStore.createKey(m_assetKeyMetaDataDao.getNextKeyId(),
                                                             m_algorithmSelector.getDefaultAlgorithm());
        m_assetKeyMetaDataDao.save(created);
        m_assetKeyMetaDataDao.setCurrentKey(created.getId());
        return created;
    }

    private AssetKeyMetaData getStoredKey(AssetKeyMetaData metaData) throws AssetKeyStoreException
    {
        AssetKeyMetaData stored = m_assetKeyMetaDataDao.getKey(metaData.getId());
        if (stored == null)
        {
            throw new AssetKeyStoreException("The repository has no asset key " + metaData.getId());
        }
        if (stored.getAlgorithm() != metaData.getAlgorithm())
        {
            throw new AssetKeyStoreException("Asset key " + metaData.getId() + " is a " + stored.getAlgorithm()
                                             + " key, not " + metaData.getAlgorithm());
        }
        return stored;
    }
}
