/*
 * Serves Site lookups by id, luid, name or URL namespace from the Spring cache named "sites", and
 * falls back to ISiteDao on a miss. Each lookup turns its argument into a cache key and tries the
 * cache. On a miss it asks the matching DAO method, then stores a found site under all four of its
 * keys at once, so one lookup also warms the other three. Eviction and put use the same key
 * functions, which must stay in step with the lookups.
 */
package com.elverel.domain.site.cache;

import com.elverel.domain.site.dao.ISiteDao;
import com.elverel.domain.site.entity.Site;

import java.lang.invoke.MethodHandles;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SitesCache implements ISitesCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final ISiteDao m_siteDao;
    /**
     * Holds each site four times: under its boxed id and under prefixed strings such as "name:x"
     * and "namespace:x", so the same text in different fields never collides.
     */
    private final Cache m_sitesCache;

    @Autowired
    public SitesCache(ISiteDao siteDao, CacheManager springCacheManager) {
        m_siteDao = siteDao;
        m_sitesCache = springCacheManager.getCache("sites");
    }

    @Override
    public Optional<Site> findById(int siteId) {
        // T is inferred as Object here, so the lambda casts back to Integer. The key is the boxed
        // id, the same key cacheSite stores.
        return findInCacheOrDao(siteId, Function.identity(), id -> m_siteDao.findById((Integer) id));
    }

    @Override
    public Optional<Site> findByLuid(String siteLuid) {
        return findInCacheOrDao(siteLuid, this::getLuidKey, m_siteDao::findByLuid);
    }

    String getLuidKey(String siteLuid) {
        return "luid:" + siteLuid;
    }

    @Override
    public Optional<Site> findByName(String siteName) {
        return findInCacheOrDao(siteName, this::getNameKey, m_siteDao::findByName);
    }

    String getNameKey(String siteName) {
        return "name:" + siteName;
    }

    @Override
    public Optional<Site> findByUrlNamespace(String siteUrlNamespace) {
        return findInCacheOrDao(siteUrlNamespace, this::getUrlNamespaceKey, m_siteDao::findByUrlNamespace);
    }

    String getUrlNamespaceKey(String siteUrlNamespace) {
        return "namespace:" + siteUrlNamespace;
    }

    <T> Optional<Site> findInCacheOrDao(T key, Function<T, Object> keyGenerator, Function<T, Site> daoMethod) {
        // Cache.get with a type returns null both for an absent key and for a stored null, and
        // either one counts as a miss. or() runs the DAO path only in that case.
        Object cacheKey = keyGenerator.apply(key);
        return Optional.ofNullable(m_sitesCache.get(cacheKey, Site.class))
                // Add a little logging info if we have a cache hit
                .map(site -> {
                    LOGGER.trace("Cache hit with key '{}'", cacheKey);
                    return site;
                })
                // If we don't get a cache hit, do this. If this fails, we've got an empty optional
                .or(() -> findInDao(key, cacheKey, daoMethod));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    <T> Optional<Site> findInDao(T key, Object cacheKey, Function<T, Site> daoMethod) {
        LOGGER.trace("Cache miss with key '{}'", cacheKey);
        // A null DAO result becomes an empty Optional, and nothing is cached for it.
        return Optional.ofNullable(daoMethod.apply(key))
                // Store the retrieved site in the cache
                .map(this::cacheSite);
    }

    @Override
    public void evict(Site site) {
        // SLF4J takes the extra RuntimeException as the throwable, so the trace output includes
        // the caller's stack.
        LOGGER.trace("Evicting id={} luid={} name={} ns={}", site.getId(), site.getLuid(), site.getName(),
                site.getUrlNamespace(), new RuntimeException());
        // Keys are built from this site's current field values, so an entry stored under a value
        // the site no longer has stays in the cache.
        evictIfPresent(site.getId(), Function.identity());
        evictIfPresent(site.getLuid(), this::getLuidKey);
        evictIfPresent(site.getName(), this::getNameKey);
        evictIfPresent(site.getUrlNamespace(), this::getUrlNamespaceKey);
    }

    <T> void evictIfPresent(T key, Function<T, Object> keyGenerator) {
        // A null field is skipped rather than evicting a key such as "luid:null".
        Optional.ofNullable(key).map(keyGenerator).map(m_sitesCache::evictIfPresent);
    }

    @Override
    public void evictAll() {
        m_sitesCache.clear();
    }

    @Override
    public void put(Site site) {
        cacheSite(site);
    }

    Site cacheSite(Site site) {
        LOGGER.trace("Caching id={} luid={} name={} ns={}", site.getId(), site.getLuid(), site.getName(),
                site.getUrlNamespace(), new RuntimeException());
        // There is no null check here: a null string field is concatenated as "null", giving a key
        // such as "name:null".
        m_sitesCache.put(site.getId(), site);
        m_sitesCache.put(getLuidKey(site.getLuid()), site);
        m_sitesCache.put(getNameKey(site.getName()), site);
        m_sitesCache.put(getUrlNamespaceKey(site.getUrlNamespace()), site);
        return site;
    }
}
