/*
 * Wires the Redis-backed limiting services. It builds a Jedis connection pool from the cache
 * settings and wraps it in one RedisStorage that every service shares. When policy-store sync is
 * enabled it also creates a notification worker, which start launches after construction. Lease
 * and rate-limit services are handed out inside failsafe wrappers that share one scheduled thread
 * pool and a 5000 ms Duration.
 */
package com.elverel.allegro.cache.redis;

import com.elverel.allegro.app.config.ElasticacheSettings;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.deprecated.Settings;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitConfigurationService;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitService;
import com.elverel.allegro.domain.interfaces.IRateLimitService;
import com.elverel.allegro.domain.services.ConcurrencyLimitConfigurationService;
import com.elverel.allegro.domain.services.ConcurrencyLimitService;
import com.elverel.allegro.domain.services.FailsafeConcurrencyLimitService;
import com.elverel.allegro.domain.services.FailsafeRateLimitService;
import com.elverel.allegro.domain.services.RateLimitService;
import com.elverel.allegro.policystoresync.PolicyStoreNotificationProcessorThread;
import com.elverel.allegro.telemetry.TelemetryProcessor;
import com.elverel.allegro.usageevents.UsageEventProcessor;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.PostConstruct;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class AllegroRedisServer {
    private static final AllegroLogger logger = AllegroLogger.getLogger(AllegroRedisServer.class);
    /**
     * Used twice: as the pool's maximum wait for a free connection in milliseconds, and as the
     * Duration handed to both failsafe wrappers.
     */
    private static final int DELAY_DURATION = 5_000;
    private static final int DEFAULT_THREAD_POOL_SIZE = 10;

    private final JedisPool m_jedisPool;
    private final PolicyStoreNotificationProcessorThread m_notificationWorker;
    private final IConcurrencyLimitConfigurationService m_leaseBucketConfigurationService;
    private final IConcurrencyLimitService m_leaseService;
    private final Settings m_settings;
    private final RedisStorage m_storage;
    /**
     * Ten threads, all named allegro-async-pool, shared by every failsafe wrapper this instance
     * creates.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(
            DEFAULT_THREAD_POOL_SIZE,
            r -> new Thread(r,"allegro-async-pool"));

    private JedisPool createJedisPool(ElasticacheSettings redisSettings) {
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMaxTotal(redisSettings.getMaxTotalConnections());
        poolConfig.setMaxIdle(redisSettings.getMaxIdleConnections());
        poolConfig.setMinIdle(redisSettings.getMinIdleConnections());
        // A borrower blocks at most 5000 ms for an idle connection when all maxTotal connections
        // are in use.
        poolConfig.setMaxWaitMillis(DELAY_DURATION);
        // The 15000 argument is the Jedis connection and socket timeout in milliseconds. The last
        // argument switches TLS on or off according to the settings.
        JedisPool jedisPool = new JedisPool(
                poolConfig,
                redisSettings.getHost(),
                redisSettings.getPort(),
                15000,
                redisSettings.getPassword(),
                redisSettings.getTlsEnabled());
        return jedisPool;
    }

    public AllegroRedisServer(Settings settings, ElasticacheSettings redisSettings,
                              TelemetryProcessor m_telemetryProcessor,
                              UsageEventProcessor usageEventProcessor) {
        this.m_settings = settings;
        this.m_jedisPool = createJedisPool(redisSettings);
        this.m_storage = new RedisStorage(this.m_jedisPool);
        this.m_leaseBucketConfigurationService = new ConcurrencyLimitConfigurationService(m_storage);
        this.m_leaseService = new ConcurrencyLimitService(m_storage, usageEventProcessor);
        // The worker stays null when sync is disabled. start tests the same setting before calling
        // it, so the two checks must stay in step.
        this.m_notificationWorker = settings.isPolicyStoreSyncEnabled() ?
                new PolicyStoreNotificationProcessorThread(settings, m_storage, m_telemetryProcessor) : null;
    }

    @PostConstruct
    public void start() {
        logger.info(String.format("Allegro settings: %s", m_settings.toString()));
        if (m_settings.isPolicyStoreSyncEnabled()) {
            // Runs only when sync is enabled, which is also the only case in which the constructor
            // created the worker.
            m_notificationWorker.start();
        }
    }

    public IConcurrencyLimitService getLeaseService() {
        // Each call makes a new failsafe wrapper around the same shared lease service, with the
        // retry count taken from the settings.
        IConcurrencyLimitService service =
                new FailsafeConcurrencyLimitService(
                        m_leaseService,
                        executor,
                        Duration.ofMillis(DELAY_DURATION),
                        m_settings.getMaxLeaseRetries());
        return service;
    }

    public IConcurrencyLimitConfigurationService getLeaseBucketConfigurationService() {
        return m_leaseBucketConfigurationService;
    }

    /**
     * Unlike the lease service, each call also builds a fresh RateLimitService, bound to the
     * processor passed in rather than the one given to the constructor.
     */
    public IRateLimitService getRateLimitService(UsageEventProcessor usageEventProcessor) {
        IRateLimitService service =
                new FailsafeRateLimitService(
                        redisTokenBucketService(usageEventProcessor),
                        executor,
                        Duration.ofMillis(DELAY_DURATION));
        return service;
    }

    private RateLimitService redisTokenBucketService(UsageEventProcessor usageEventProcessor) {
        return new RateLimitService(m_storage, usageEventProcessor);
    }
}
