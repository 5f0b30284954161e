package com.elverel.tabadmin.configuration;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.crypto.util.NoOpConfigurationCryptoProvider;

/**
 * Makes the providers that decrypt encrypted configuration values.
 */
public final class CryptoProviderFactory {

    private CryptoProviderFactory() {
    }

    /** A provider for settings that hold no encrypted values: every value stays as it is. */
    public static IConfigurationCryptoProvider getNoOpCryptoProvider() {
        return new NoOpConfigurationCryptoProvider();
    }
}
