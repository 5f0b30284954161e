package com.elverel.tabadmin.configuration;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.crypto.util.NoOpConfigurationCryptoProvider;

/**
 * Prepares configuration values for writing with a crypto provider. A value that is already
 * encrypted, or one written for a configuration that holds no encrypted values (the no-op
 * provider), goes out as it is. The providers of this tree can only decrypt, so a plain value
 * meant for an encrypting provider is refused rather than written in the clear.
 */
public class ConfigurationCryptoHelper {

    private final IConfigurationCryptoProvider m_cryptoProvider;

    public ConfigurationCryptoHelper(IConfigurationCryptoProvider cryptoProvider) {
        m_cryptoProvider = Preconditions.checkNotNull(cryptoProvider);
    }

    /**
     * @throws IllegalStateException when the value would need encrypting and the provider cannot
     *         encrypt
     */
    public Object encrypt(String key, Object value) {
        if (value == null || m_cryptoProvider instanceof NoOpConfigurationCryptoProvider
            || m_cryptoProvider.isEncryptedValue(value)) {
            return value;
        }
        throw new IllegalStateException("The crypto provider cannot encrypt the value of " + key);
    }
}
