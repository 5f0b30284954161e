package com.vallalor.crypto;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.crypto.util.NoOpConfigurationCryptoProvider;
import java.util.Properties;

/**
 * Builds the configuration crypto provider for a loaded configuration. The program holds no
 * keystore-backed provider (configurations are written plain, see the configuration crypto helper
 * of the administration service), so every configuration gets the provider that reads values as
 * stored.
 */
public final class CryptoFactory {

    public static IConfigurationCryptoProvider initializeCrypto(Properties properties) {
        if (properties == null) {
            throw new IllegalArgumentException("properties");
        }
        return new NoOpConfigurationCryptoProvider();
    }

    private CryptoFactory() {
    }
}
