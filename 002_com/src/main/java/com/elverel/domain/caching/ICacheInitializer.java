package com.elverel.domain.caching;

/**
 * Sets up the external cache of a process at start and hands out the cache service.
 */
public interface ICacheInitializer {

    /**
     * Chooses and starts the cache service the configuration asks for.
     */
    void initializeCaches();

    /**
     * The cache service, or null when the process has none.
     */
    ICacheService<String, byte[]> getCacheService();
}
