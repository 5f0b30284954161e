package com.vallalor.crypto.keys;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.config.KeystoresConfig;
import com.vallalor.crypto.util.KeystoreUtility;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Locale;
import javax.crypto.SecretKey;

/**
 * The crypto keystore of a cluster or service: secret keys by id, each stored under the alias
 * "&lt;id&gt;:&lt;algorithm&gt;" with the empty password (the file itself is protected by the
 * file system permissions of the installation).
 */
public class Keystore {
    public static final String EMPTY_PASSWORD = "";

    private final KeystoresConfig m_config;

    public Keystore(KeystoresConfig config) {
        m_config = config;
    }

    /** The key of the id; IllegalArgumentException when the keystore has none. */
    public CryptoMetaData getKey(Integer keyId) {
        KeyStore keyStore = KeystoreUtility.loadKeystore(m_config.getKeystoreFile(), EMPTY_PASSWORD);
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                int colon = alias.indexOf(':');
                if (colon > 0 && alias.substring(0, colon).equals(String.valueOf(keyId))) {
                    EncryptionAlgorithm algorithm =
                        EncryptionAlgorithm.valueOf(alias.substring(colon + 1).toUpperCase(Locale.ROOT));
                    SecretKey key = (SecretKey) keyStore.getKey(alias, EMPTY_PASSWORD.toCharArray());
                    return new CryptoMetaData(keyId, algorithm, key);
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read key " + keyId + " from " + m_config.getKeystoreFile(), e);
        }
        throw new IllegalArgumentException("No key " + keyId + " in " + m_config.getKeystoreFile());
    }

    public boolean hasKey(Integer keyId) {
        try {
            getKey(keyId);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Adds the key; IllegalStateException when the keystore already has a key of that id. */
    public void saveKey(CryptoMetaData key) {
        if (hasKey(key.getKeyId())) {
            throw new IllegalStateException("Key " + key.getKeyId() + " already exists in " + m_config.getKeystoreFile());
        }
        KeyStore keyStore = KeystoreUtility.loadKeystore(m_config.getKeystoreFile(), EMPTY_PASSWORD);
        try {
            keyStore.setEntry(key.getKeyId() + ":" + key.getAlgorithm().name().toLowerCase(Locale.ROOT),
                new KeyStore.SecretKeyEntry(key.getKey()),
                new KeyStore.PasswordProtection(EMPTY_PASSWORD.toCharArray()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot store key " + key.getKeyId(), e);
        }
        KeystoreUtility.saveKeystore(keyStore, m_config.getKeystoreFile(), EMPTY_PASSWORD);
    }

    /** The smallest id above every key's id (1 for an empty keystore). */
    public Integer nextKeyId() {
        KeyStore keyStore = KeystoreUtility.loadKeystore(m_config.getKeystoreFile(), EMPTY_PASSWORD);
        int max = 0;
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                int colon = alias.indexOf(':');
                if (colon > 0) {
                    try {
                        max = Math.max(max, Integer.parseInt(alias.substring(0, colon)));
                    } catch (NumberFormatException e) {
                        // not one of ours
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read " + m_config.getKeystoreFile(), e);
        }
        return max + 1;
    }
}
