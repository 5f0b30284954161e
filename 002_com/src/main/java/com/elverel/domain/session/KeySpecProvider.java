/*
 * Supplies RSA key pair specs, either one held in a CachedValue with a configured time-to-live in
 * minutes or one freshly generated, with the key size chosen from configuration.
 */
package com.elverel.domain.session;

import com.vallalor.core.config.IAppConfig;
import com.elverel.utils.CachedValue;

import java.time.Duration;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class KeySpecProvider {

    static final String PROPERTY_NAME_FOR_USE_LARGE_KEY = "encryption.legacy_rsa_login.use_large_key";

    static final String PROPERTY_NAME_FOR_KEY_CACHE_TTL = "encryption.key_cache.ttl.minutes";

    static final int RSA_STANDARD_MODULUS_BIT_COUNT = 1024;
    static final int RSA_EXTRA_LONG_MODULUS_BIT_COUNT = 4096;

    private final CachedValue<KeyPairSpec> m_keyPairSpecCachedValue;
    private final IAppConfig m_appConfig;

    @Autowired
    public KeySpecProvider(IAppConfig appConfig) {
        m_appConfig = appConfig;
        
        // The key size is read once here, after m_appConfig is set, and captured by the supplier,
        // so a later change to the large-key flag does not affect keys made by this instance.
        Integer rsaModulusBitCount = getRsaModulusBitCount();
        Supplier<KeyPairSpec> keyPairSpecSupplier = () -> new KeyPairSpec(rsaModulusBitCount);

        // Unlike the key-size flag, a failure reading this property is not caught, so construction
        // fails.
        int ttlMinutes = m_appConfig.getInt(PROPERTY_NAME_FOR_KEY_CACHE_TTL);
        m_keyPairSpecCachedValue = new CachedValue<>(keyPairSpecSupplier, Duration.ofMinutes(ttlMinutes));
    }

    public KeyPairSpec getKeyPairSpec(boolean useCaching) {
        if (useCaching) {
            return m_keyPairSpecCachedValue.get();
        }
        // Without caching, the supplier is called directly and generates a new key pair on every
        // call.
        return m_keyPairSpecCachedValue.getSupplier().get();
    }

    // default is 1024. This checker may return 4096.
    public int getRsaModulusBitCount() {
        try {
            if (!m_appConfig.getBool(PROPERTY_NAME_FOR_USE_LARGE_KEY)) {
                return RSA_STANDARD_MODULUS_BIT_COUNT;
            }
            return RSA_EXTRA_LONG_MODULUS_BIT_COUNT;
        } catch (RuntimeException re) {
            return RSA_STANDARD_MODULUS_BIT_COUNT;
        }
    }
}
