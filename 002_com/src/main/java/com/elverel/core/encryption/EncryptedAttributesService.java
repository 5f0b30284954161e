package com.elverel.core.encryption;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.IEncryptionProperty;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.UnencryptedAttribute;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Encrypts the attributes the repository keeps encrypted with the asset keys of the repository
 * (see {@link AssetKeyStore}). An encrypted text is the Base64 of what
 * {@link EncryptionAlgorithmSelector#encrypt} makes of the UTF-8 bytes of the plain text, under the
 * asset key the attribute names. A null text stays null and an empty encrypted text reads as empty;
 * anything else that does not decrypt is an error, never passed on as it is.
 * <p>
 * Values sent by clients are encrypted with the RSA public key of their session (PKCS#1 v1.5
 * padding, ciphertext as hex), as {@code SessionService.encryptData} does.
 */
@Component
public class EncryptedAttributesService implements IEncryptedAttributesService
{
    /**
     * The first asset key of a repository (the one {@link AssetKeyManagementService#getOrCreateCurrentKey}
     * makes): exported schemas are re-encrypted with it.
     */
    public static final AssetKeyMetaData LEGACY_ASSET_KEY_META_DATA =
            new AssetKeyMetaData(1, EncryptionAlgorithmSelector.Algorithm.AES_GCM_256, AssetKeyMetaData.NONE, AssetKeyMetaData.NONE);

    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final EncryptionAlgorithmSelector.Algorithm KEYCHAIN_ALGORITHM = EncryptionAlgorithmSelector.Algorithm.AES_GCM_256;

    private final EncryptionAlgorithmSelector m_algorithmSelector;
    private final IAssetKeyMetaDataDao m_assetKeyMetaDataDao;
    private final AssetKeyStore m_assetKeyStore;
    private final AssetKeyManagementService m_assetKeyManagementService;
    private final Map<Integer, ResolvedKey> m_keys = new ConcurrentHashMap<>();

    /**
     * @param assetKeyManagementService makes the first asset key of a repository that has none; with
     *        null, encrypting without a current key fails
     */
    @Autowired
    public EncryptedAttributesService(EncryptionAlgorithmSelector algorithmSelector, IAssetKeyMetaDataDao assetKeyMetaDataDao,
                                      IAppConfig appConfig, AssetKeyManagementService assetKeyManagementService)
    {
        m_algorithmSelector = algorithmSelector;
        m_assetKeyMetaDataDao = assetKeyMetaDataDao;
        m_assetKeyStore = new AssetKeyStore(appConfig);
        m_assetKeyManagementService = assetKeyManagementService;
    }

    @Override
    public int getCurrentAssetKeyId()
    {
        AssetKeyMetaData current = m_assetKeyMetaDataDao.getCurrentKey();
        if (current == null)
        {
            if (m_assetKeyManagementService == null)
            {
                throw new IllegalStateException("The repository has no current asset key");
            }
            try
            {
                current = m_assetKeyManagementService.getOrCreateCurrentKey();
            } catch (IOException | AssetKeyStoreException e)
            {
                throw new IllegalStateException("Cannot create the first asset key", e);
            } catch (RuntimeException e)
            {
                // Another process may have recorded the first key at the same time.
                current = m_assetKeyMetaDataDao.getCurrentKey();
                if (current == null)
                {
                    throw e;
                }
            }
        }
        return current.getId();
    }

    @Override
    public EncryptedAttribute encryptAttribute(String plainText)
    {
        return encryptWith(getCurrentAssetKeyId(), plainText);
    }

    @Override
    public UnencryptedAttribute decryptAttribute(EncryptedAttribute encryptedAttribute)
    {
        if (encryptedAttribute == null)
        {
            return new UnencryptedAttribute(null, null);
        }
        Integer assetKeyId = encryptedAttribute.getAssetKeyId();
        String encryptedText = encryptedAttribute.getEncryptedText();
        if (encryptedText == null || encryptedText.isEmpty())
        {
            return new UnencryptedAttribute(assetKeyId, encryptedText);
        }
        if (assetKeyId == null)
        {
            throw new IllegalStateException("The encrypted value names no asset key");
        }
        byte[] data;
        try
        {
            data = Base64.getDecoder().decode(encryptedText.trim());
        } catch (IllegalArgumentException e)
        {
            throw new IllegalStateException("The value encrypted with asset key " + assetKeyId + " is not Base64", e);
        }
        try
        {
            return new UnencryptedAttribute(assetKeyId, decrypt(getKey(assetKeyId), data));
        } catch (GeneralSecurityException first)
        {
            // The key of this id may have been stored anew (a restore): read it again once.
            m_keys.remove(assetKeyId);
            try
            {
                return new UnencryptedAttribute(assetKeyId, decrypt(getKey(assetKeyId), data));
            } catch (GeneralSecurityException e)
            {
                throw new IllegalStateException("Cannot decrypt a value with asset key " + assetKeyId, e);
            }
        }
    }

    @Override
    public String decryptRsaValue(BigInteger modulus, BigInteger privateExponent, String encryptedValue)
            throws GeneralSecurityException
    {
        return new String(rsaDecrypt(modulus, privateExponent, encryptedValue), StandardCharsets.UTF_8);
    }

    /**
     * The symmetric key (RSA-encrypted as in {@link #decryptRsaValue}) is the raw key of the one
     * algorithm {@link EncryptionProvider} offers; the keychain is the Base64 of what
     * {@link EncryptionAlgorithmSelector#encrypt} makes of its UTF-8 bytes with that key.
     */
    @Override
    public String decryptKeychain(String modulus, String privateExponent, String encryptedKey, String encryptedKeychain)
            throws GeneralSecurityException
    {
        byte[] keyBytes = rsaDecrypt(new BigInteger(modulus), new BigInteger(privateExponent), encryptedKey);
        if (keyBytes.length * 8 != KEYCHAIN_ALGORITHM.getEncryptionAlgorithm().getKeySize())
        {
            throw new GeneralSecurityException("The keychain key is not a " + KEYCHAIN_ALGORITHM + " key");
        }
        SecretKey key = new SecretKeySpec(keyBytes, KEYCHAIN_ALGORITHM.getEncryptionAlgorithm().getKeyAlgorithm());
        byte[] data;
        try
        {
            data = Base64.getDecoder().decode(encryptedKeychain.trim());
        } catch (IllegalArgumentException e)
        {
            throw new GeneralSecurityException("The encrypted keychain is not Base64", e);
        }
        return new String(m_algorithmSelector.decrypt(KEYCHAIN_ALGORITHM, key, data), StandardCharsets.UTF_8);
    }

    /**
     * Items already under the target key are left alone. An item that cannot be decrypted stops
     * the whole batch: re-encryption repeats until every row is under the target key, so a skipped
     * row would be fetched again and again.
     */
    @Override
    public void reencryptKeychainList(List<IEncryptedKeychainColumnItem> items, IEncryptionProperty encryptTo)
    {
        int targetKeyId = encryptTo.getEncryptToKeyId();
        for (IEncryptedKeychainColumnItem item : items)
        {
            EncryptedAttribute old = item.getOldEncryptedAttribute();
            if (old == null || Integer.valueOf(targetKeyId).equals(old.getAssetKeyId()))
            {
                continue;
            }
            String plainText = decryptAttribute(old).getPlainText();
            item.setNewEncryptedAttribute(encryptWith(targetKeyId, plainText));
        }
    }

    private EncryptedAttribute encryptWith(int assetKeyId, String plainText)
    {
        if (plainText == null)
        {
            return new EncryptedAttribute(assetKeyId, null);
        }
        ResolvedKey key = getKey(assetKeyId);
        try
        {
            byte[] encrypted = m_algorithmSelector.encrypt(key.m_algorithm, key.m_key, plainText.getBytes(StandardCharsets.UTF_8));
            return new EncryptedAttribute(assetKeyId, Base64.getEncoder().encodeToString(encrypted));
        } catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("Cannot encrypt with asset key " + assetKeyId, e);
        }
    }

    private String decrypt(ResolvedKey key, byte[] data) throws GeneralSecurityException
    {
        return new String(m_algorithmSelector.decrypt(key.m_algorithm, key.m_key, data), StandardCharsets.UTF_8);
    }

    private ResolvedKey getKey(int assetKeyId)
    {
        return m_keys.computeIfAbsent(assetKeyId, id -> {
            AssetKeyMetaData metaData = m_assetKeyMetaDataDao.getKey(id);
            if (metaData == null)
            {
                throw new IllegalStateException("The repository has no asset key " + id);
            }
            try
            {
                return new ResolvedKey(metaData.getAlgorithm(), m_assetKeyStore.getKey(metaData));
            } catch (IOException | AssetKeyStoreException e)
            {
                throw new IllegalStateException("Cannot read asset key " + id, e);
            }
        });
    }

    private static byte[] rsaDecrypt(BigInteger modulus, BigInteger privateExponent, String encryptedHex)
            throws GeneralSecurityException
    {
        byte[] encrypted;
        try
        {
            encrypted = Hex.decodeHex(encryptedHex.trim());
        } catch (DecoderException e)
        {
            throw new GeneralSecurityException("The RSA-encrypted value is not hex", e);
        }
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(encrypted);
    }

    /** An asset key read from the repository, with its algorithm. */
    private static final class ResolvedKey
    {
        private final EncryptionAlgorithmSelector.Algorithm m_algorithm;
        private final SecretKey m_key;

        private ResolvedKey(EncryptionAlgorithmSelector.Algorithm algorithm, SecretKey key)
        {
            m_algorithm = algorithm;
            m_key = key;
        }
    }
}
