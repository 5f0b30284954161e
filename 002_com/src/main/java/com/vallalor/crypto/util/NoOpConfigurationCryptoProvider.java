package com.vallalor.crypto.util;

/**
 * For configurations that hold no encrypted values: every value is plain.
 */
public class NoOpConfigurationCryptoProvider implements IConfigurationCryptoProvider {

    @Override
    public Object decryptValueIfNecessary(String key, Object value) {
        return value;
    }

    @Override
    public boolean isEncryptedValue(Object value) {
        return false;
    }
}
