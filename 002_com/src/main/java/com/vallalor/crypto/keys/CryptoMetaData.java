/*
 * Carries one keystore entry as an id, an algorithm and a secret key, all fixed at construction;
 * Keystore builds one when it reads an entry and takes one when it saves an entry.
 */
package com.vallalor.crypto.keys;

import com.vallalor.crypto.EncryptionAlgorithm;
import javax.crypto.SecretKey;

/** A key of the crypto keystore: its id, its algorithm and the key itself. */
public class CryptoMetaData {
    private final Integer m_keyId;
    private final EncryptionAlgorithm m_algorithm;
    private final SecretKey m_key;

    public CryptoMetaData(Integer keyId, EncryptionAlgorithm algorithm, SecretKey key) {
        m_keyId = keyId;
        m_algorithm = algorithm;
        m_key = key;
    }

    public Integer getKeyId() {
        return m_keyId;
    }

    public EncryptionAlgorithm getAlgorithm() {
        return m_algorithm;
    }

    public SecretKey getKey() {
        return m_key;
    }

    /**
     * The secret key is left out, so printing the object never shows key bytes.
     */
    @Override
    public String toString() {
        return "CryptoMetaData{keyId=" + m_keyId + ", algorithm=" + m_algorithm + "}";
    }
}
