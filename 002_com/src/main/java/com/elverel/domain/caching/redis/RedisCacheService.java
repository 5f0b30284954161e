/*
 * Serves a byte-array cache from one or more Redis servers found through service discovery.
 * initialize builds one Jedis pool per discovered server and wraps each in a RedisMonitorState. It
 * puts those monitors into a consistent-hash routing strategy and hands the same monitors to a
 * health checker. initialize must run before any other method, because the strategy and checker it
 * creates are used by every access call and by shutdown. Each access call encodes the key as UTF-8
 * and passes a callback to tryOnServers, which runs it on the first reachable server in the order
 * the strategy gives for that key.
 */
package com.elverel.domain.caching.redis;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.domain.caching.ICacheService;
import com.elverel.domain.caching.util.health.HealthChecker;
import com.elverel.domain.caching.util.health.IMonitorState;
import com.elverel.domain.caching.util.routing.ConsistentHash;
import com.elverel.domain.caching.util.routing.IRoutingStrategy;
import com.elverel.domain.caching.util.routing.NamedObject;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;

public final class RedisCacheService implements ICacheService<String, byte[]> {

    private final IAppConfig m_app;
    private final Logger m_logger;
    /**
     * Set by the constructor and read once, in initialize, to find the cache servers.
     */
    private ServiceDiscoveryClient m_discoveryClient;
    /**
     * Null until initialize runs and null again after shutdown.
     */
    private IRoutingStrategy<RedisMonitorState> m_strategy;
    private HealthChecker<JedisPool> m_healthChecker;
    /**
     * When true, store caps any requested lifetime at m_maxDataLifetimeSeconds; when false, that
     * cap is ignored.
     */
    private boolean m_enforceDataLifetime;
    private int m_maxDataLifetimeSeconds;

    /**
     * Constructs an instance of the RedisCacheService.
     * @param app the application configuration
     * @param cacheServerFinder the client used to find the cache servers
     */
    public RedisCacheService(IAppConfig app, ServiceDiscoveryClient cacheServerFinder) {
        this.m_app = app;
        m_discoveryClient = cacheServerFinder;
        m_logger = LoggerFactory.getLogger(this.getClass());
    }

    @SuppressWarnings({"resource"})
    @Override
    public void initialize() {
        // One config object is shared by every pool created in the loop below, so all servers get
        // the same limits.
        JedisPoolConfig config = new JedisPoolConfig();
        // Don't limit the amount of time that a caller can block (pool size is adaptive)
        config.setBlockWhenExhausted(true);
        // How many connections for each cache server process
        final int connections = this.m_app.getInt("vizqlserver.jedis.external_cache.num_connections");
        // Used as both max and min idle, so each pool tries to keep exactly this many idle
        // connections.
        final int idleConnections = this.m_app.getInt("vizqlserver.jedis.external_cache.num_idle_connections");
        final int evictionDelay = this.m_app.getInt("vizqlserver.jedis.external_cache.eviction_run_delay_s");
        final int maxIdleTime = this.m_app.getInt("vizqlserver.jedis.external_cache.max_idle_time_s");
        config.setMaxTotal(connections);
        config.setMaxIdle(idleConnections);
        config.setMinIdle(idleConnections);
        // Each borrowed connection is validated before it is handed out, so a dropped socket is
        // not returned to a caller.
        config.setTestOnBorrow(true);
        // Configured values are in seconds; for example, 30 becomes 30000 ms.
        config.setTimeBetweenEvictionRunsMillis(evictionDelay * 1000);
        config.setSoftMinEvictableIdleTimeMillis(maxIdleTime * 1000);

        // Add all the caching servers to the routing strategy
        List<ServiceInstanceInfo> servers = m_discoveryClient.findInstances("cacheserver");
        // Both lists hold the same RedisMonitorState objects. A server the health checker marks
        // offline is therefore skipped by routing without any extra wiring.
        List<NamedObject<RedisMonitorState>> pools = Lists.newArrayListWithCapacity(servers.size());
        List<IMonitorState<JedisPool>> monitors = Lists.newArrayListWithCapacity(servers.size());

        // Common stuff for connections
        final int connectionTimeout  = m_app.getInt("redis.connection_timeout_s").intValue() * 1000;
        // An empty configured password becomes null, which makes the pool connect without
        // authentication.
        final String password = Strings.emptyToNull(m_app.getString("redis.password"));
        if (password == null) {
            m_logger.warn("Redis is not configured to require authentication!");
        } else {
            m_logger.info("Redis is configured with a non-empty password.");
        }
        final boolean useSsl = m_app.getBool("external_cache.ssl_tls_enabled");
        m_logger.info("Redis SSL/TLS is " + ((useSsl) ? "enabled" : "disabled"));

        for (ServiceInstanceInfo server : servers) {
            final String host = server.getHost();
            final int port = getPort(server);
            // Creating the pool does not by itself prove the server is reachable. That is only
            // tested by the INFO request below and later by the health checker.
            JedisPool pool = new JedisPool(config, host, port, connectionTimeout, password, useSsl);
            RedisMonitorState monitor = new RedisMonitorState(pool);
            monitors.add(monitor);
            // The "host:port" string names this node inside the consistent-hash ring.
            final String service = host + ":" + port;
            pools.add(NamedObject.get(service, monitor));
            m_logger.info(String.format("Started Jedis pool with %d connections to Redis cache server '%s'.", connections, service));

            // Now log the version and other useful information from the cache server, using a Jedis client connection.
            // We log it once per url host to avoid spamming the log entries.
            try (Jedis conn = pool.getResource()) {
              // The four keys are preloaded with null, so only these fields are captured, and any
              // field the server does not report is logged as null.
              HashMap<String, String> serverInfoKeys = new HashMap<>();
              serverInfoKeys.put("redis_version", null);
              serverInfoKeys.put("os", null);
              serverInfoKeys.put("maxmemory", null);
              serverInfoKeys.put("maxmemory_policy", null);

              // INFO output is split into lines and each line on ':'. Only lines with exactly two
              // parts and a wanted key are kept; for example, "maxmemory_policy:noeviction" sets
              // that entry, while section headers such as "# Server" are dropped.
              Arrays.stream(conn.info().split("\\r\\n"))
                    .map(x -> x.split(":")).filter(x -> (x.length == 2) && serverInfoKeys.keySet().contains(x[0]))
                    .forEach(x -> serverInfoKeys.put(x[0], x[1]));
              m_logger.info(String.format("Redis cache server '%s' is running with the following configuration: %s.",
                  service, serverInfoKeys));

            } catch (JedisConnectionException jex) {
               // Normally if the server is not reachable we get a JedisConnectionException
               m_logger.warn("Error accessing a jedis connection: ", jex);
            } catch (Exception e) {
               // Log if we can't get the redis version for some reason, but don't die.
               // We don't want the odd error preventing us from logging this profile info to kill the server.
               m_logger.info("Error parsing redis server info", e);
            }
        }
        // The ring holds every discovered server, including ones whose INFO request failed above;
        // the monitors decide later whether they are used.
        m_strategy = new ConsistentHash<>(pools, 1000);
        int delay = m_app.getInt("redis.health_check_delay_in_s");
        // The checker polls the same monitors after the configured delay in seconds.
        m_healthChecker = new HealthChecker<>(monitors, delay);

        // Check whether this provider enforces data lifetime...
        m_enforceDataLifetime = m_app.getBool("native_api.external_cache_enforce_data_lifetime");
        // In minutes
        int maxDataLifetimeMinutes = m_app.getInt("native_api.external_cache_max_data_lifetime_minutes");
        // Zero or a negative value falls back to 1440 minutes, which becomes 86400 seconds below.
        if (maxDataLifetimeMinutes <= 0) {
            // Default to 24 hours
            final int twentyFourHours = 24 * 60;
            maxDataLifetimeMinutes = twentyFourHours;
        }
        m_maxDataLifetimeSeconds = maxDataLifetimeMinutes * 60;
    }

    /**
     * Uses the primary port when the instance reports one, and otherwise the "staticPrimary" port.
     */
    private int getPort(ServiceInstanceInfo serviceInstance) {
        Integer primary = serviceInstance.getPort(StandardPort.PRIMARY);
        if (primary != null) {
            return primary.intValue();
        }
        // Fall back to the static primary port.
        return serviceInstance.getPort("staticPrimary").intValue();
    }

    /**
     * Requires a prior initialize. The health checker is stopped first so it stops pinging pools
     * that are about to be destroyed.
     */
    @Override
    public void shutdown() {
        m_healthChecker.stop();
        // Shutdown all members of the routing strategy pool
        for (RedisMonitorState pool : m_strategy.getAllUnordered()) {
            try {
                // A pool that fails to close is logged, and the loop moves on so the remaining
                // pools still get closed.
                pool.get().destroy();
            } catch (JedisException e) {
                m_logger.error("Could not shutdown pool. ");
            }
        }
        // Dropping the strategy means access calls cannot reach the destroyed pools.
        m_strategy = null;
    }

    @Override
    public void store(final String key, final byte[] val) {
        // 604800 seconds. This still passes through the lifetime cap, so with enforcement on and
        // the default limit, it is stored for 86400 seconds.
        final int oneWeek = 60 * 60 * 24 * 7;
        // By default we store the object with an expiration of one week.
        store(key, val, oneWeek);
    }

    @Override
    public void store(final String key, final byte[] val, int ttlSeconds) {
        try {
            final byte[] keyBytes = makePhysicalCacheKey(key);
            // Check if the store provider enforces a max data lifetime and fix the value
            if (m_enforceDataLifetime && (ttlSeconds > m_maxDataLifetimeSeconds)) {
                m_logger.info(String.format("RedisCacheService store longer than max data fifetime key: %s ttl %d.",
                                              key, ttlSeconds));
                ttlSeconds = m_maxDataLifetimeSeconds;
            }
            // The return value is ignored. If no server accepts the write, the value is simply not
            // stored and only warnings are logged.
            tryOnServers(keyBytes, new StoreExpiringValue(keyBytes, ttlSeconds, val));
        } catch (UnsupportedEncodingException e) {
            m_logger.error("Failed to encode key string.");
        }
    }

    @Override
    public Optional<byte[]> load(final String key) {
        try {
            final byte[] keyBytes = makePhysicalCacheKey(key);
            // A null result, meaning a cache miss or no server answered, becomes
            // Optional.absent().
            return Optional.fromNullable(tryOnServers(keyBytes, new LoadValue(keyBytes)));
        } catch (UnsupportedEncodingException e) {
            m_logger.error("Failed to encode key string.");
            return Optional.absent();
        }
    }

    @Override
    public void drop(final String key) {
        try {
            final byte[] keyBytes = makePhysicalCacheKey(key);
            tryOnServers(keyBytes, new DropValue(keyBytes));
        } catch (UnsupportedEncodingException e) {
            m_logger.error("Failed to encode key string.");
        }
    }

    /**
     * Walks the servers the strategy orders for this key, skipping monitors marked offline. It
     * stops at the first server where the callback completes without a JedisException. If every
     * candidate is offline or fails, it returns null. Each connection goes back to its pool
     * through try-with-resources, even on failure.
     */
    private <ResultType> ResultType tryOnServers(final byte[] key, final IRedisCallback<ResultType> callback) {
        List<RedisMonitorState> pools = m_strategy.getUniqueOrderedObjects(key, 10);
        ResultType result = null;
        for (RedisMonitorState monitor : pools) {
            if (!monitor.isOnline()) {
                continue;
            }

            JedisPool pool = monitor.get();
            try (Jedis instance = pool.getResource()) {
                result = callback.doAction(instance);
                break;
            } catch (JedisException e) {
                String message = e.getMessage();
                // A Redis out-of-memory error gets its own message, but it fails over to the next
                // node just like any other JedisException.
                if (message != null && message.contains("OOM command")) {
                    m_logger.error("External Cache: Ran out of memory on current node. Will fail over to next node. "
                                            + "Add more cacheserver nodes and/or increase redis.max_memory_in_mb to a higher value than configured.");
                } else {
                    m_logger.warn("Connection failed to current node. Failing over to next specified node.", e);
                }
            }
        }
        return result;
    }

    /**
     * Java requires every platform to support UTF-8, so the checked exception that callers catch
     * does not arise in practice.
     */
    private static byte[] makePhysicalCacheKey(final String fullyQualifiedKey) throws UnsupportedEncodingException {
        return fullyQualifiedKey.getBytes("UTF-8");
    }

	@Override
	public Map<byte[], byte[]> loadMap(String key) {
		try {
            final byte[] keyBytes = makePhysicalCacheKey(key);
            // The result can be null when no server answers. Only the encoding-failure path
            // returns an empty map.
            return tryOnServers(keyBytes, new LoadMap(keyBytes));
        } catch (UnsupportedEncodingException e) {
            m_logger.error("Failed to encode key string.");
            return Maps.newHashMap();
        }
	}

	@Override
	public Set<byte[]> loadSet(String key) {
		try {
            final byte[] keyBytes = makePhysicalCacheKey(key);
            // The result can be null when no server answers. Only the encoding-failure path
            // returns an empty set.
            return tryOnServers(keyBytes, new LoadSet(keyBytes));
        } catch (UnsupportedEncodingException e) {
            m_logger.error("Failed to encode key string.");
            return Sets.newHashSet();
        }
	}

	@Override
	public List<byte[]> loadList(String key) {
		try {
            final byte[] keyBytes = makePhysicalCacheKey(key);
            // The result can be null when no server answers. Only the encoding-failure path
            // returns an empty list.
            return tryOnServers(keyBytes, new LoadList(keyBytes));
        } catch (UnsupportedEncodingException e) {
            m_logger.error("Failed to encode key string.");
			return Lists.newArrayList();
        }
	}

}
