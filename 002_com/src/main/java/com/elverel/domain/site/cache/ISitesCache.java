package com.elverel.domain.site.cache;

import com.elverel.domain.site.entity.Site;

import java.util.Optional;

/**
 * A site can be reached by id, luid, name or URL namespace, and each lookup returns empty when
 * nothing matches.
 */
public interface ISitesCache {
    Optional<Site> findById(int siteId);

    Optional<Site> findByLuid(String siteLuid);

    Optional<Site> findByName(String siteName);

    Optional<Site> findByUrlNamespace(String siteUrlNamespace);

    /**
     * Evicts the specified site from the cache if present.
     *
     * @param site the site to evict
     */
    void evict(Site site);

    /**
     * Evicts all entries from the cache.
     */
    void evictAll();

    /**
     * Puts the specified site into the cache. If an existing site is already in
     * the cache, it is replaced.
     *
     * @param site the site to put into the cache
     */
    void put(Site site);
}
