package com.vallalor.crypto.util;

import com.vallalor.crypto.EncryptionAlgorithm;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Generates random secret keys for an encryption algorithm, from the platform's secure random source.
 */
public final class SecretKeyGenerator {

    /** A new random key of the algorithm's key algorithm and size (for AES_GCM_256, a 256-bit AES key). */
    public static SecretKey generateKey(EncryptionAlgorithm algorithm) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(algorithm.getKeyAlgorithm());
            generator.init(algorithm.getKeySize(), new SecureRandom());
            return generator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Cannot generate a key for " + algorithm, e);
        }
    }

    private SecretKeyGenerator() {
    }
}
