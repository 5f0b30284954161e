package com.vallalor.keymanagement.keys;

import com.vallalor.crypto.EncryptionAlgorithm;

/**
 * A key kept by the key management.
 */
public interface IKey {

    EncryptionAlgorithm getAlgorithm();

    /** The key's bytes, in Base64. */
    String getBase64();
}
