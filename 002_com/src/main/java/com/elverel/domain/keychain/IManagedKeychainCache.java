package com.elverel.domain.keychain;

import com.elverel.keychain.Keychain;

import java.util.Date;

//The methods are annotated with @Instrumented in InMemoryManagedKeychainCache instead of here, so they are
//instrumented only when the cache is enabled.
interface IManagedKeychainCache {
    /**
     * Keyed by site id, so each site has at most one cached managed keychain.
     */
    Keychain get(Integer siteId);
    void put(Integer siteId, Keychain managedKeychain, Date lastUpdatedAt);
    void remove(Integer siteId);
    void cleanAll();
}
