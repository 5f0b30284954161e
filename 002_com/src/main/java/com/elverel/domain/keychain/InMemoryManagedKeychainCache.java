/*
 * Caches managed keychains by site id in a bounded Guava cache whose entries expire a configured
 * number of seconds after being written. Each hit is checked against the DAO's current
 * last-updated time for that site, so an entry cached before the latest update is evicted and
 * reported as a miss. Keychains are copied on put and again on get, so callers receive a separate
 * Keychain object from the one held in the cache.
 */
package com.elverel.domain.keychain;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.keychain.dao.IManagedKeychainDao;
import com.elverel.instrumentation.Instrumented;
import com.elverel.keychain.Keychain;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a bean only when the managed_keychains.enable_cache setting is enabled.
 */
@ConditionalOnAppConfiguration(key = "managed_keychains.enable_cache")
@Component
class InMemoryManagedKeychainCache implements IManagedKeychainCache {
    private final IManagedKeychainDao m_managedKeychainDao;
    private final Cache<Integer, KeychainCacheEntry> m_cache;

    @Autowired
    public InMemoryManagedKeychainCache(IManagedKeychainDao managedKeychainDao,
                                        IAppConfig app) {
        this.m_managedKeychainDao = managedKeychainDao;
        // Expiry counts from the last put, so repeated reads never extend an entry's life.
        this.m_cache = CacheBuilder.newBuilder().maximumSize(app.getLong("managed_keychains.max_cache_size")).
                expireAfterWrite(app.getLong("managed_keychain.ttl_in_sec"), TimeUnit.SECONDS).
                build();
    }

    // package-private for testing - lets us set the cache to one configured for testing
    @VisibleForTesting
    InMemoryManagedKeychainCache(IManagedKeychainDao managedKeychainDao,
                                 Cache<Integer, KeychainCacheEntry> cache) {
        this.m_managedKeychainDao = managedKeychainDao;
        this.m_cache = cache;
    }

    @Override
    @Instrumented("managedKeychains.cache.get")
    public Keychain get(Integer siteId){
        if (siteId == null) {
            return null;
        }
        final KeychainCacheEntry keychainCacheEntry = m_cache.getIfPresent(siteId);
        if (keychainCacheEntry == null) {
            return null;
        }
        // Every hit costs one DAO query; a null result keeps the entry, because isStale treats it
        // as not stale.
        final Date keychainLastUpdatedAt = m_managedKeychainDao.findLastUpdatedTimeForManagedKeychainBySiteId(siteId);
        // For example, an entry cached with time 10:00 is stale once the row reports 10:05. An
        // entry cached with a null time is stale whenever the DAO returns any time.
        if (keychainCacheEntry.isStale(keychainLastUpdatedAt)) {
            m_cache.invalidate(siteId);
            return null;
        }

        return keychainCacheEntry.getKeychainCopy();
    }

    @Override
    @Instrumented("managedKeychains.cache.put")
    public void put(Integer siteId, Keychain managedKeychain, Date lastUpdatedAt){
        if (siteId == null || managedKeychain == null) {
            return;
        }
        // Copying keeps later changes to the caller's Keychain out of the cache.
        KeychainCacheEntry keychainCacheEntry = new KeychainCacheEntry(new Keychain(managedKeychain), lastUpdatedAt);
        m_cache.put(siteId, keychainCacheEntry);
    }

    @Override
    @Instrumented("managedKeychains.cache.remove")
    public void remove(Integer siteId){
        if (siteId == null) {
            return;
        }
        m_cache.invalidate(siteId);
    }

    @Override
    @Instrumented("managedKeychains.cache.cleanAll")
    public void cleanAll() {
        m_cache.invalidateAll();
    }
}
