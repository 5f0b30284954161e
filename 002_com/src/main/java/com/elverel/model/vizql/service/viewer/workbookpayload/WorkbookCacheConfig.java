/*
 * Spring configuration for the workbook service cache. One bean builds an Ehcache manager from the
 * classpath file "ehcache.xml", and a second defines "workbookServiceCache" on that manager. The
 * cache's heap size, eviction policy and time-to-live are read from application config keys.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.vallalor.core.config.IAppConfig;

import net.sf.ehcache.config.PersistenceConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.ehcache.EhCacheFactoryBean;
import org.springframework.cache.ehcache.EhCacheManagerFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

@Configuration
public class WorkbookCacheConfig {

   @Bean
   public EhCacheManagerFactoryBean workbookServiceCacheManager() {
      EhCacheManagerFactoryBean cacheManagerFactory = new EhCacheManagerFactoryBean();
      cacheManagerFactory.setConfigLocation(new ClassPathResource("ehcache.xml"));
      // Shared mode makes Ehcache use its singleton CacheManager, so other code in the same
      // classloader that asks for a shared manager gets this one.
      cacheManagerFactory.setShared(true);
      cacheManagerFactory.setCacheManagerName("workbookServiceCacheManager");
      return cacheManagerFactory;
   }

   @Bean
   @Autowired
   public EhCacheFactoryBean workbookServiceCache(EhCacheManagerFactoryBean managerFactory, IAppConfig app) {
      EhCacheFactoryBean cacheFactory = new EhCacheFactoryBean();
      // The cache is created in the manager from the first bean, which Spring passes in as its
      // factory.
      cacheFactory.setCacheManager(managerFactory.getObject());
      cacheFactory.setCacheName("workbookServiceCache");

      Long maxElementsInMemory = app.getLong("vizqlserver.workbookservicecache.maxelements");
      cacheFactory.setMaxEntriesLocalHeap(maxElementsInMemory);

      String memoryStoreEvictionPolicy = app.getString("vizqlserver.workbookservicecache.memorystoreevictionpolicy");
      cacheFactory.setMemoryStoreEvictionPolicy(memoryStoreEvictionPolicy);

      // The cache lives only in memory and keeps nothing across restarts.
      cacheFactory.persistence(new PersistenceConfiguration().strategy(PersistenceConfiguration.Strategy.NONE));

      Long timeToLiveSeconds = app.getLong("vizqlserver.workbookservicecache.timetoliveseconds");
      cacheFactory.setTimeToLiveSeconds(timeToLiveSeconds);
      // A time-to-idle of 0 turns off idle expiry. With eternal false, entries expire only after
      // the configured time-to-live.
      cacheFactory.setTimeToIdleSeconds(0L);
      cacheFactory.setEternal(false);

      return cacheFactory;
   }
}
