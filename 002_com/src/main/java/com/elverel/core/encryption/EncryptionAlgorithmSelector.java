package com.elverel.core.encryption;

import com.vallalor.crypto.EncryptionAlgorithm;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.springframework.stereotype.Component;

/**
 * Knows the ciphers asset keys are made for and encrypts and decrypts with them. Every algorithm
 * is an authenticated one: a value that was changed or encrypted with another key fails to
 * decrypt.
 */
@Component
public class EncryptionAlgorithmSelector
{
    /** The algorithms of asset keys, by the names the repository stores. */
    public enum Algorithm
    {
        /** AES-256 in GCM mode: a 12-byte random IV before the ciphertext, a 128-bit tag after it. */
        AES_GCM_256(EncryptionAlgorithm.AES_GCM_256);

        private final EncryptionAlgorithm m_encryptionAlgorithm;

        Algorithm(EncryptionAlgorithm encryptionAlgorithm)
        {
            m_encryptionAlgorithm = encryptionAlgorithm;
        }

        /** The key algorithm, transformation and key size of the keys. */
        public EncryptionAlgorithm getEncryptionAlgorithm()
        {
            return m_encryptionAlgorithm;
        }
    }

    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The algorithm new asset keys are made for. */
    public Algorithm getDefaultAlgorithm()
    {
        return Algorithm.AES_GCM_256;
    }

    /** The IV followed by the ciphertext and its tag. */
    public byte[] encrypt(Algorithm algorithm, SecretKey key, byte[] plain) throws GeneralSecurityException
    {
        byte[] iv = new byte[IV_BYTES];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(algorithm.getEncryptionAlgorithm().getTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(plain);
        return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
    }

    /** The plain bytes of what {@link #encrypt} made; GeneralSecurityException when it does not authenticate. */
    public byte[] decrypt(Algorithm algorithm, SecretKey key, byte[] data) throws GeneralSecurityException
    {
        if (data.length < IV_BYTES + TAG_BITS / 8)
        {
            throw new GeneralSecurityException("The encrypted value is too short");
        }
        Cipher cipher = Cipher.getInstance(algorithm.getEncryptionAlgorithm().getTransformation());
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
        return cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
    }
}
