package com.vallalor.crypto.util;

/**
 * Decrypts the configuration values that are stored encrypted.
 */
public interface IConfigurationCryptoProvider {

    /**
     * The plain value of the configuration key: the value decrypted if it is an encrypted one,
     * else the value as it is.
     */
    Object decryptValueIfNecessary(String key, Object value);

    /** Whether the value is an encrypted one. */
    boolean isEncryptedValue(Object value);
}
