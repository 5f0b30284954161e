package com.elverel.domain.caching;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.domain.caching.redis.RedisCacheService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.List;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExternalCacheManagerService implements ICacheInitializer {

    private ICacheService<String, byte[]> m_service;
    private final IAppConfig m_app;
    private final Logger m_logger;
    private final ServiceDiscoveryClient m_discoveryClient;

    @Autowired
    public ExternalCacheManagerService(IAppConfig app, ICacheService<String, byte[]> service, ServiceDiscoveryClient discoveryClient) {
        this.m_app = app;
        this.m_service = service;
        this.m_discoveryClient = discoveryClient;
        m_logger = LoggerFactory.getLogger(ExternalCacheManagerService.class);
    }

    @PreDestroy
    public void shutdown() {
      // Shuts down whichever service is current: the injected one, or the wrapper if
      // initializeCaches replaced it.
      this.m_service.shutdown();
    }

    @Override
    public void initializeCaches() {
        // Check for various reasons caching could be turned off.
        // Cache can be disabled by explicitly turning off ALL caching.
        if (m_app.getBool("native_api.external_cache_disable")) {
            m_logger.info("All external caching disabled.");
            // Early returns leave m_service as the service passed to the constructor.
            return;
        }
        // Or if there are no hosts configured for the cache connection stuff can get weird way down the road and
        // it's best to just disable the feature entirely.
        List<ServiceInstanceInfo> cacheserverHosts = m_discoveryClient.findInstances("cacheserver");
        if (cacheserverHosts.isEmpty()) {
            m_logger.info("External caching disabled: no cacheserver hosts provided in the configuration.");
            // without providing some hosts to connect to there is no need to create the connection pool.
            return;
        }

        // Check the configured cache type
        final String type = m_app.getString("external_cache.cache_type").toLowerCase();
        // The type is lowercased above, so it matches case-insensitively. Any value but these
        // three throws.
        ICacheService<String, byte[]> service = null;
        switch (type) {
            case "cassandra":
                throw new IllegalStateException("Cassandra cache support has been removed.");
            case "redis":
                final String process = m_app.getString("process_type");
                // The flag key is per process. For example, process type "vizqlserver" reads
                // "vizqlserver.jedis.external_cache.enabled".
                if (m_app.getBool(process + ".jedis.external_cache.enabled")) {
                    service = new RedisCacheService(m_app, m_discoveryClient);
                } else {
                    m_logger.info("Jedis deactivated.");
                    // A disabled Redis is still wrapped below, so callers get the same blocking
                    // behaviour.
                    service = new NullCacheService<>();
                }
                break;
            case "inprocess_unbounded":
                m_logger.info("Using an unbounded in-memory cache.");
                service = new ThreadsafeUnboundedCacheService<>();
                break;
            default:
                throw new IllegalStateException("Did not specify valid cache type: " + type);
        }
        // Wrap the service so that access is blocked until it is initialized.
        final long timeout = m_app.getLong("external_cache.init_timeout_in_seconds");
        m_service = new DelegateCacheServiceInitializer<>(service, timeout);
        // Returns at once while initialization continues in the background.
        m_service.initialize();
    }

    @Override
    public ICacheService<String, byte[]> getCacheService() {
        return this.m_service;
    }

}
