package com.elverel.config;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.cache.support.CompositeCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring config for Caffeine caches.  This approach is configuration-based, rather than convention-based.
 * Each known cache that is enabled in config will be instantiated; all others will return NoOpCaches.
 *
 * Caches are configured like so:
 *   "spring.cache.type": "none",             -- global override, disables all caches
 *   "spring.caffeinecache.cache_name.enabled": "true",    -- enables only that cache when true, otherwise
 *                                                            the cache will be disabled
 *   "spring.caffeinecache.cache_name.spec": "{{caffeine spec}}",    -- determines configuration of a cache.
 *                                                                      See Caffeine doc for more info
 */
@EnableCaching(proxyTargetClass = true)
@Configuration
public class SpringCacheConfiguration {
   private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

   private static final List<String> CACHE_NAMES = Arrays.asList(
           "global_settings", "sites", "vizqlauthz", "sessions");

   @VisibleForTesting
   static List<String> getCacheNames() {
       return CACHE_NAMES;
   }

   @Bean
   public CacheManager cacheManager(final IAppConfig app) {
       final CompositeCacheManager compositeCacheManager = new CompositeCacheManager();
       final List<CacheManager> cacheManagers = new ArrayList<>();

       // always return an instance of the NoOpCache instead of null
       compositeCacheManager.setFallbackToNoOpCache(true);

       // verify the global kill switch is not set
       try {
           // Global kill switch. Returning with no managers makes every cache a no-op.
           if ("none".equals(app.getString("spring.cache.type"))) {
               LOGGER.info("Spring cache is disabled");
               return compositeCacheManager;
           }
       } catch (NoSuchElementException e) { }

       // Only names in CACHE_NAMES can ever be enabled. A new cache needs its name added to the
       // list as well as to config.
       for (final String cacheName : CACHE_NAMES) {
           if (isCacheEnabled(app, cacheName)) {
               final String caffeineSpec = getCacheSpec(app, cacheName);
               // Naming the cache fixes this manager to it, so each name gets its own manager and
               // its own spec.
               final CaffeineCacheManager manager = new CaffeineCacheManager(cacheName);
               // Spec uses Caffeine's string format, e.g. "maximumSize=500,expireAfterWrite=10m".
               // An invalid spec throws here and fails creation of the bean.
               final Caffeine<Object, Object> caffeine = Caffeine.from(caffeineSpec);
               manager.setCaffeine(caffeine);
               LOGGER.info("Created '{}' cache: {}", cacheName, caffeine);
               cacheManagers.add(manager);
           } else {
               LOGGER.info("Disabling '{}' cache", cacheName);
           }
       }

       compositeCacheManager.setCacheManagers(cacheManagers);
       return compositeCacheManager;
   }

   private boolean isCacheEnabled(final IAppConfig appConfig, final String cacheName) {
       // Only the exact, case-sensitive string "true" enables a cache.
       // A missing key reads as null and disables the cache.
       return "true".equals(getCacheConfigValue(appConfig, cacheName, "enabled"));
   }

   private String getCacheSpec(final IAppConfig appConfig, final String cacheName) {
       return getCacheConfigValue(appConfig, cacheName, "spec");
   }

   private String getCacheConfigValue(final IAppConfig appConfig, final String cacheName, final String configName) {
       // For cache "sites" and configName "enabled" this reads
       // "spring.caffeinecache.sites.enabled".
       return appConfig.getString(String.format("spring.caffeinecache.%s.%s", cacheName, configName));
   }
}
