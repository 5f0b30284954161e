/*
 * Acts as the primary IManagedKeychainCache when managed_keychains.enable_cache is false or
 * missing, turning every cache operation into a no-op.
 */
package com.elverel.domain.keychain;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.keychain.Keychain;

import java.util.Date;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Noop implementation of ManagedKeychainCache.
 * Cache will be disabled by default.
 */
@Primary
@Component
@ConditionalOnAppConfiguration(key = "managed_keychains.enable_cache", value = "false", matchIfMissing = true)
class NoopManagedKeychainCache implements IManagedKeychainCache {

    @Override
    public Keychain get(Integer siteId) {
        // Always null, so each site id is a miss, which is consistent with put storing nothing.
        return null;
    }

    @Override
    public void put(Integer siteId, Keychain managedKeychain, Date lastUpdatedAt) {
        // Noop
    }

    @Override
    public void remove(Integer siteId) {
        // Noop
    }

    @Override
    public void cleanAll() {
        // Noop
    }
}
