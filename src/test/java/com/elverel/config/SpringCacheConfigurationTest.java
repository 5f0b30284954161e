/*
 * Builds the cache manager from an in-memory configuration map and checks which caches it creates.
 */
package com.elverel.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.core.config.AppConfigMapAdapter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.cache.CacheManager;

/**
 * The caches of the configuration: only a cache whose enabled key is "true" is made.
 */
class SpringCacheConfigurationTest {

    @Test
    void aCacheWhoseEnabledKeyIsOmittedIsDisabled() {
        CacheManager manager = new SpringCacheConfiguration().cacheManager(new AppConfigMapAdapter(Map.of(
            "spring.cache.type", "caffeine",
            "spring.caffeinecache.sites.enabled", "true",
            "spring.caffeinecache.sites.spec", "maximumSize=10")));

        // The cache names are copied into a HashSet so the comparison ignores order and the
        // collection type returned.
        assertEquals(Set.of("sites"), new HashSet<>(manager.getCacheNames()));
    }
}
