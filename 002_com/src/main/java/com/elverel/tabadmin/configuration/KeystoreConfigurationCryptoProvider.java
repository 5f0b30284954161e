/*
 * Encrypted values are recognised by a pattern, and values that do not match pass through
 * unchanged. The constructor loads the master key from the keystore and checks that its algorithm
 * is the one the configuration names. It then unwraps the configuration key with it and keeps that
 * key's id and algorithm. Decryption first checks the key id in the value. It then splits the
 * payload into IV and ciphertext and lets GCM verify the tag.
 */
package com.elverel.tabadmin.configuration;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.config.ICryptoConfig;
import com.vallalor.crypto.config.KeystoresConfig;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.keys.Keystore;
import com.vallalor.crypto.util.ConfigurationKeyWrapper;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts and decrypts configuration values with the cluster's active configuration encryption
 * key, which is kept wrapped by the master key of the crypto keystore. An encrypted value reads
 * "ENC(&lt;key id&gt;:&lt;Base64 of a 12-byte IV and the AES/GCM ciphertext&gt;)".
 */
public class KeystoreConfigurationCryptoProvider implements IConfigurationCryptoProvider {
    /**
     * Group 1 is the decimal key id and group 2 the Base64 payload. Because matches() covers the
     * whole string, any text around the marker makes the value plain.
     */
    private static final Pattern ENCRYPTED_VALUE = Pattern.compile("ENC\\((\\d+):([A-Za-z0-9+/=]+)\\)");
    /**
     * The IV sits at the start of the payload: encryptValue writes it there and
     * decryptValueIfNecessary reads it back from there.
     */
    private static final int IV_BYTES = 12;
    /**
     * A 128-bit tag means a payload changed after encryption fails in doFinal.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int m_keyId;
    private final EncryptionAlgorithm m_algorithm;
    private final SecretKey m_key;

    /**
     * Reads the master key from the configuration's keystores directory and unwraps the
     * configuration encryption key with it.
     *
     * @throws IOException when the master key is missing or the configuration key does not fit it
     */
    public KeystoreConfigurationCryptoProvider(ICryptoConfig cryptoConfig) throws IOException {
        Preconditions.checkNotNull(cryptoConfig, "crypto config");
        Keystore keystore = new Keystore(new KeystoresConfig(cryptoConfig.getKeystoresDirectory()));
        try {
            CryptoMetaData master = keystore.getKey(cryptoConfig.getActiveMasterKeyId());
            // Stops before unwrapping when the stored master key's algorithm is not the configured
            // one.
            if (master.getAlgorithm() != cryptoConfig.getActiveMasterKeyAlgorithm()) {
                throw new IOException("Master key " + master.getKeyId() + " is a " + master.getAlgorithm()
                    + " key, not " + cryptoConfig.getActiveMasterKeyAlgorithm());
            }
            m_key = ConfigurationKeyWrapper.unwrap(master.getKey(), master.getAlgorithm(),
                cryptoConfig.getActiveConfigurationEncryptionKey(),
                cryptoConfig.getActiveConfigurationEncryptionAlgorithm());
        } catch (IllegalArgumentException | IllegalStateException | GeneralSecurityException e) {
            // Keystore and unwrap failures all surface as one checked IOException naming the
            // keystores directory.
            throw new IOException("Cannot read the configuration encryption key from "
                + cryptoConfig.getKeystoresDirectory() + ": " + e.getMessage(), e);
        }
        m_keyId = cryptoConfig.getActiveConfigurationEncryptionKeyId();
        m_algorithm = cryptoConfig.getActiveConfigurationEncryptionAlgorithm();
    }

    @Override
    public boolean isEncryptedValue(Object value) {
        return value instanceof String && ENCRYPTED_VALUE.matcher((String) value).matches();
    }

    /**
     * @throws IllegalStateException when the value was encrypted with another key or was altered
     */
    @Override
    public Object decryptValueIfNecessary(String key, Object value) {
        if (!isEncryptedValue(value)) {
            return value;
        }
        Matcher matcher = ENCRYPTED_VALUE.matcher((String) value);
        // Needed before group() can be read, since isEncryptedValue matched with a separate
        // matcher.
        matcher.matches();
        // The pattern allows any number of digits, so a run too long for an int makes parseInt
        // throw NumberFormatException.
        if (Integer.parseInt(matcher.group(1)) != m_keyId) {
            throw new IllegalStateException("The value of " + key + " was encrypted with configuration key "
                + matcher.group(1) + ", the active key is " + m_keyId);
        }
        byte[] data = Base64.getDecoder().decode(matcher.group(2));
        // A payload of 12 bytes or fewer has no room for ciphertext after the IV.
        if (data.length <= IV_BYTES) {
            throw new IllegalStateException("The encrypted value of " + key + " is too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(m_algorithm.getTransformation());
            // The first 12 bytes of the decoded data are used in place as the IV.
            cipher.init(Cipher.DECRYPT_MODE, m_key, new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
            // Decrypted values always come back as String, whatever type the plain values passing
            // through have.
            return new String(cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot decrypt the value of " + key, e);
        }
    }

    /** The value encrypted with the active configuration key. */
    public String encryptValue(String key, String value) {
        byte[] iv = new byte[IV_BYTES];
        // Each call draws a fresh IV, so encrypting the same value twice gives different text.
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(m_algorithm.getTransformation());
            cipher.init(Cipher.ENCRYPT_MODE, m_key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // IV first, then the GCM output with its 16-byte tag. For example, a 5-byte value
            // gives 12 + 21 = 33 bytes, which is 44 Base64 characters.
            byte[] data = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            return "ENC(" + m_keyId + ":" + Base64.getEncoder().encodeToString(data) + ")";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt the value of " + key, e);
        }
    }
}
