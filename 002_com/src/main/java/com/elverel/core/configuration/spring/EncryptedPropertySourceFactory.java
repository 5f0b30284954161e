package com.elverel.core.configuration.spring;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.crypto.util.NoOpConfigurationCryptoProvider;
import java.io.IOException;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * The factory of the {@code config-properties} property source: it loads the properties file and
 * hands each value to a configuration crypto provider, which returns encrypted values decrypted
 * and plain values as they are. The program holds no keystore-backed provider, so the no-op one is
 * used and values are read as stored; a subclass can pass another provider.
 */
public class EncryptedPropertySourceFactory implements PropertySourceFactory {
    private final IConfigurationCryptoProvider m_cryptoProvider;

    public EncryptedPropertySourceFactory() {
        this(new NoOpConfigurationCryptoProvider());
    }

    protected EncryptedPropertySourceFactory(IConfigurationCryptoProvider cryptoProvider) {
        m_cryptoProvider = cryptoProvider;
    }

    @Override
    public PropertySource<?> createPropertySource(String name, EncodedResource resource) throws IOException {
        ResourcePropertySource source = name != null
                ? new ResourcePropertySource(name, resource)
                : new ResourcePropertySource(resource);
        return new DecryptingPropertySource(source, m_cryptoProvider);
    }

    /** The loaded properties, each value passed through the crypto provider when read. */
    private static final class DecryptingPropertySource extends EnumerablePropertySource<ResourcePropertySource> {
        private final IConfigurationCryptoProvider m_cryptoProvider;

        DecryptingPropertySource(ResourcePropertySource source, IConfigurationCryptoProvider cryptoProvider) {
            super(source.getName(), source);
            m_cryptoProvider = cryptoProvider;
        }

        @Override
        public String[] getPropertyNames() {
            return getSource().getPropertyNames();
        }

        @Override
        public boolean containsProperty(String name) {
            return getSource().containsProperty(name);
        }

        @Override
        public Object getProperty(String name) {
            Object value = getSource().getProperty(name);
            return value == null ? null : m_cryptoProvider.decryptValueIfNecessary(name, value);
        }
    }
}
