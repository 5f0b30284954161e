/*
 * Encrypts a configuration key's encoded bytes under a master key and reverses the step, using the
 * master algorithm's cipher transformation with a fresh random IV for each wrap. wrap writes
 * Base64 of the IV followed by the ciphertext and tag. unwrap splits the same layout, and the tag
 * verifies only with the master key that wrapped it.
 */
package com.vallalor.crypto.util;

import com.vallalor.crypto.EncryptionAlgorithm;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps a configuration encryption key with a master key and unwraps it: the text form is Base64
 * of a 12-byte random IV followed by the AES/GCM ciphertext (with its 128-bit tag) of the key.
 */
public final class ConfigurationKeyWrapper {
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String wrap(SecretKey masterKey, EncryptionAlgorithm masterAlgorithm, SecretKey key)
        throws GeneralSecurityException {
        byte[] iv = new byte[IV_BYTES];
        // A new IV is drawn each time because reusing an IV under one GCM key breaks its
        // confidentiality.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(masterAlgorithm.getTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, masterKey, new GCMParameterSpec(TAG_BITS, iv));
        byte[] wrapped = cipher.doFinal(key.getEncoded());
        // For a 32-byte key: 12 IV bytes + 32 ciphertext bytes + 16 tag bytes = 60 bytes, which is
        // 80 Base64 characters.
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + wrapped.length).put(iv).put(wrapped).array());
    }

    /** The key; GeneralSecurityException when the text was not wrapped with this master key. */
    public static SecretKey unwrap(SecretKey masterKey, EncryptionAlgorithm masterAlgorithm, String wrapped,
                                   EncryptionAlgorithm keyAlgorithm) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(wrapped.trim());
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is reported as a GeneralSecurityException, so callers handle one
            // exception type.
            throw new GeneralSecurityException("The wrapped key is not Base64", e);
        }
        // The IV plus the tag take 12 + 128/8 = 28 bytes, so data of that length or shorter
        // carries no key bytes.
        if (data.length <= IV_BYTES + TAG_BITS / 8) {
            throw new GeneralSecurityException("The wrapped key is too short");
        }
        Cipher cipher = Cipher.getInstance(masterAlgorithm.getTransformation());
        // The IV is read from the first 12 bytes of the decoded data.
        cipher.init(Cipher.DECRYPT_MODE, masterKey, new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
        try {
            byte[] key = cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
            return new SecretKeySpec(key, keyAlgorithm.getKeyAlgorithm());
        } catch (ProviderException e) {
            throw new GeneralSecurityException("The wrapped key cannot be read", e);
        }
    }

    private ConfigurationKeyWrapper() {
    }
}
