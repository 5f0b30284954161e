package com.elverel.core.encryption;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.crypto.config.KeystoresConfig;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.keys.Keystore;
import com.vallalor.crypto.util.ConfigurationKeyWrapper;
import com.vallalor.crypto.util.SecretKeyGenerator;

import java.io.IOException;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * Makes asset keys and reads their key material. An asset key is stored wrapped (AES/GCM, see
 * {@link ConfigurationKeyWrapper}) by a master key of the service's crypto keystore: the keystore
 * in {@value #KEYSTORES_DIR}, whose active master key is {@value #MASTER_KEY_ID}. Only a service
 * holding that master key can read the asset keys of the repository.
 */
public class AssetKeyStore
{
    public static final String KEYSTORES_DIR = "service.keystores.dir";
    public static final String MASTER_KEY_ID = "crypto.master.active_key_id";

    private final IAppConfig m_appConfig;

    public AssetKeyStore(IAppConfig appConfig)
    {
        m_appConfig = appConfig;
    }

    /** A new random key of the algorithm, wrapped by the active master key. */
    public AssetKeyMetaData createKey(int id, EncryptionAlgorithmSelector.Algorithm algorithm)
            throws IOException, AssetKeyStoreException
    {
        CryptoMetaData master = getMasterKey(getActiveMasterKeyId());
        SecretKey key = SecretKeyGenerator.generateKey(algorithm.getEncryptionAlgorithm());
        try
        {
            String wrapped = ConfigurationKeyWrapper.wrap(master.getKey(), master.getAlgorithm(), key);
            return new AssetKeyMetaData(id, algorithm, wrapped, String.valueOf(master.getKeyId()));
        } catch (GeneralSecurityException e)
        {
            throw new AssetKeyStoreException("Cannot wrap asset key " + id + " with master key " + master.getKeyId(), e);
        }
    }

    /** The key material of the asset key; AssetKeyStoreException when it is absent or does not unwrap. */
    public SecretKey getKey(AssetKeyMetaData metaData) throws IOException, AssetKeyStoreException
    {
        if (!metaData.hasKeyMaterial())
        {
            throw new AssetKeyStoreException("Asset key " + metaData.getId() + " has no key material");
        }
        int masterKeyId;
        try
        {
            masterKeyId = Integer.parseInt(metaData.getWrappingKeyId().trim());
        } catch (NumberFormatException e)
        {
            throw new AssetKeyStoreException("Asset key " + metaData.getId() + " names no master key", e);
        }
        CryptoMetaData master = getMasterKey(masterKeyId);
        try
        {
            return ConfigurationKeyWrapper.unwrap(master.getKey(), master.getAlgorithm(), metaData.getWrappedKey(),
                                                  metaData.getAlgorithm().getEncryptionAlgorithm());
        } catch (GeneralSecurityException e)
        {
            throw new AssetKeyStoreException("Asset key " + metaData.getId() + " does not unwrap with master key " + masterKeyId, e);
        }
    }

    private int getActiveMasterKeyId() throws AssetKeyStoreException
    {
        String id = m_appConfig.getProperty(MASTER_KEY_ID, String.class)
                               .orElseThrow(() -> new AssetKeyStoreException(MASTER_KEY_ID + " is not set"));
        try
        {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e)
        {
            throw new AssetKeyStoreException(MASTER_KEY_ID + " is not a key id: " + id, e);
        }
    }

    private CryptoMetaData getMasterKey(int masterKeyId) throws IOException, AssetKeyStoreException
    {
        String dir = m_appConfig.getProperty(KEYSTORES_DIR, String.class)
                                .orElseThrow(() -> new AssetKeyStoreException(KEYSTORES_DIR + " is not set"));
        Keystore keystore = new Keystore(new KeystoresConfig(Paths.get(dir.trim())));
        try
        {
            return keystore.getKey(masterKeyId);
        } catch (IllegalArgumentException e)
        {
            throw new AssetKeyStoreException("Master key " + masterKeyId + " is not in the keystore of " + dir, e);
        } catch (IllegalStateException e)
        {
            throw new IOException("Cannot read the keystore of " + dir, e);
        }
    }
}
