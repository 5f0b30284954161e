package com.elverel.tabadmin.configuration;

import com.google.common.base.Preconditions;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.crypto.util.NoOpConfigurationCryptoProvider;

/**
 * Prepares configuration values for writing with a crypto provider. The values of secret keys
 * (see {@link SecretsList}) go out encrypted with a keystore-backed provider; other values, values
 * that are already encrypted, and values written for a configuration that holds no encrypted values
 * (the no-op provider) go out as they are. A provider that cannot encrypt refuses a secret rather
 * than write it in the clear.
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
            || m_cryptoProvider.isEncryptedValue(value) || !SecretsList.isSecret(key)
            || !(value instanceof String)) {
            return value;
        }
        if (m_cryptoProvider instanceof KeystoreConfigurationCryptoProvider) {
            return ((KeystoreConfigurationCryptoProvider) m_cryptoProvider).encryptValue(key, (String) value);
        }
        throw new IllegalStateException("The crypto provider cannot encrypt the value of " + key);
    }
}
