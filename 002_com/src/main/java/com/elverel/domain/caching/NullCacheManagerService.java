package com.elverel.domain.caching;

/**
 * Used when no external caching is needed
 */
public class NullCacheManagerService implements ICacheInitializer {

    public NullCacheManagerService() {

    }

    @Override
    public void initializeCaches() {
        // nop
    }

    @Override
    public ICacheService<String, byte[]> getCacheService() {
        // Callers must handle null, because no cache service exists here.
        return null;
    }

}
