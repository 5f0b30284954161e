/*
 * Adds decryption to the reloading source. The crypto provider is chosen once, in the constructor:
 * for a TabServiceEnvironment it is built from that environment's keys, and for any other
 * environment it is a no-op provider. Only getProperty decrypts; the names and containment checks
 * come from the parent unchanged.
 */
package com.elverel.tabadmin.configuration;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.io.IOException;

import org.springframework.core.io.Resource;

/**
 * The properties file of a service, read again when it changes, its encrypted values decrypted
 * with the keys of the service's environment.
 */
public class WatchedResourcePropertySource extends SimpleWatchedResourcePropertySource {
    private final IConfigurationCryptoProvider m_cryptoProvider;

    public WatchedResourcePropertySource(ServiceEnvironment serviceEnvironment, Resource resource) throws IOException {
        super(resource);
        m_cryptoProvider = serviceEnvironment instanceof TabServiceEnvironment
            ? CryptoProviderFactory.constructConfigurationCryptoProviderFromTabServiceEnvironment((TabServiceEnvironment) serviceEnvironment)
            : CryptoProviderFactory.getNoOpCryptoProvider();
    }

    @Override
    public Object getProperty(String name) {
        Object value = super.getProperty(name);
        // Keys that are absent return null without reaching the provider.
        return value == null ? null : m_cryptoProvider.decryptValueIfNecessary(name, value);
    }
}
