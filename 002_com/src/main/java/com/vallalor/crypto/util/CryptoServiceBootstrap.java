/*
 * Bootstraps a new pair of keys for a cluster. It generates a master key and stores it in the
 * keystore under the next free id. It then generates a configuration encryption key, wraps it with
 * the master key, and returns the ids, algorithms, wrapped key and directory as an ICryptoConfig.
 * Stored keys are not replaced, because the master key always gets an id above every stored one.
 */
package com.vallalor.crypto.util;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.config.BaseCryptoConfig;
import com.vallalor.crypto.config.ICryptoConfig;
import com.vallalor.crypto.config.KeystoresConfig;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.keys.Keystore;
import java.io.IOException;
import java.security.GeneralSecurityException;
import javax.crypto.SecretKey;

/**
 * Creates the crypto configuration of a new cluster: a new master key in the keystore and a new
 * configuration encryption key, wrapped by the master key.
 */
public class CryptoServiceBootstrap {
    private final KeystoresConfig m_keystoresConfig;
    private final EncryptionAlgorithm m_masterKeyAlgorithm;
    private final EncryptionAlgorithm m_encryptionKeyAlgorithm;

    public CryptoServiceBootstrap(KeystoresConfig keystoresConfig, EncryptionAlgorithm masterKeyAlgorithm,
                                  EncryptionAlgorithm encryptionKeyAlgorithm) {
        m_keystoresConfig = keystoresConfig;
        m_masterKeyAlgorithm = masterKeyAlgorithm;
        m_encryptionKeyAlgorithm = encryptionKeyAlgorithm;
    }

    /** Makes new keys whatever the keystore already holds (the master key gets the next free id). */
    public ICryptoConfig forceBootstrap() throws IOException {
        Keystore keystore = new Keystore(m_keystoresConfig);
        Integer masterKeyId;
        SecretKey masterKey = SecretKeyGenerator.generateKey(m_masterKeyAlgorithm);
        try {
            // nextKeyId and saveKey each load the keystore on their own; with stored ids 1 and 3,
            // the new master key gets 4.
            masterKeyId = keystore.nextKeyId();
            keystore.saveKey(new CryptoMetaData(masterKeyId, m_masterKeyAlgorithm, masterKey));
        } catch (IllegalStateException e) {
            throw new IOException("Cannot store the master key in " + m_keystoresConfig.getKeystoreFile(), e);
        }
        SecretKey encryptionKey = SecretKeyGenerator.generateKey(m_encryptionKeyAlgorithm);
        String wrapped;
        try {
            wrapped = ConfigurationKeyWrapper.wrap(masterKey, m_masterKeyAlgorithm, encryptionKey);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot wrap the configuration encryption key", e);
        }
        // The values go back through the text-parsing builder, and the encryption key id is always
        // 1 for a new configuration.
        return new BaseCryptoConfig.Builder()
            .withMasterKeyId(masterKeyId.toString())
            .withMasterKeyAlgorithm(m_masterKeyAlgorithm.name())
            .withEncryptionKeyId("1")
            .withEncryptionKeyAlgorithm(m_encryptionKeyAlgorithm.name())
            .withEncryptionKey(wrapped)
            .withKeystoresDirectory(m_keystoresConfig.getKeystoresDirectory())
            .build();
    }
}
