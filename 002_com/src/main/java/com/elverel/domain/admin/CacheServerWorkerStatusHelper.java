/*
 * Reports cache server health by keeping one Redis connection pool for each discovered cache
 * server instance and pinging through that pool on demand. The constructor registers a discovery
 * listener that rebuilds the pool map on every update. It creates pools for new instances and
 * closes the pools of instances that are no longer listed. getWorkerProcessStatus looks up a pool
 * by a lowercased host:port key and runs a CacheServerStatusMonitor over it. The shared Factory
 * turns that result into Active or Down, and a key with no pool gives StatusNotAvailable.
 */
package com.elverel.domain.admin;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.status.CacheServerStatusContext;
import com.elverel.service.status.CacheServerStatusMonitor;
import com.elverel.service.status.IStatusFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Gathers the status information for the cache server (redis)
 */
class CacheServerWorkerStatusHelper extends HttpWorkerStatusHelper
{

    /**
     * Keyed by getKey(non-local host, status port). ConcurrentHashMap lets status reads run
     * alongside the discovery callback's updates. The map stays empty until the first discovery
     * update arrives, so earlier lookups report StatusNotAvailable.
     */
    private final Map<String, JedisPool> m_connections = new ConcurrentHashMap<>();

    public CacheServerWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);

        // The config value is in seconds and the pool takes milliseconds, so 5 becomes 5000.
        int connectionTimeout = m_app.getInt("redis.connection_timeout_s") * 1000;
        // An empty configured password is passed to the pools as null.
        String password = Strings.emptyToNull(m_app.getString("redis.password"));

        // Example: with keys a:1 and b:1 held, an update listing b:1 and c:1 closes a's pool,
        // creates one for c and leaves b's existing pool untouched.
        discoveryClient.register((service, instances) -> {
            Set<String> remaining = new HashSet<>(m_connections.keySet());

            for (ServiceInstanceInfo instance : instances) {
                String host = m_workerIdentityService.getNonLocalName(instance.getHost());
                String key = getKey(host, instance.getPort(StandardPort.STATUS));
                remaining.remove(key);
                // computeIfAbsent keeps a pool that is already open instead of replacing it on
                // every update.
                m_connections.computeIfAbsent(key, innerKey -> new JedisPool(new JedisPoolConfig(), host, instance.getPort(
                    StandardPort.STATUS), connectionTimeout, password));
            }
            remaining.forEach(removedKey -> {
                JedisPool removed = m_connections.remove(removedKey);
                if (removed != null) {
                    removed.close();
                }
            });
        }, IWorkerProcessInfo.Type.CACHESERVER.serviceName());
    }

    @Override
    protected IWorkerProcessInfo.Type getType()
    {
        return IWorkerProcessInfo.Type.CACHESERVER;
    }

    /**
     * Not reached through this class's status path, because getWorkerProcessStatus is overridden
     * below and does not use an HTTP status key.
     */
    @Override
    protected String getStatusKey()
    {
        throw new UnsupportedOperationException("getStatusKey should not be called on CacheServerWorkerStatusHelper");
    }

    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(IWorkerProcessInfo workerProcessInfo)
    {
        // The host is used as given and lowercased, so it must equal the non-local name the
        // listener stored for that instance.
        String key = getKey(workerProcessInfo.getHost(), workerProcessInfo.getPort());
        JedisPool jedis = m_connections.get(key);
        if (jedis != null) {
            CacheServerStatusMonitor<IWorkerProcessStatus.Status> impl = new CacheServerStatusMonitor<>(Factory.INSTANCE, jedis);
            return new WorkerProcessStatus(impl.getStatus(), workerProcessInfo);
        } else {
            return new WorkerProcessStatus(IWorkerProcessStatus.Status.StatusNotAvailable, workerProcessInfo);
        }
    }

    private static String getKey(String host, int port)
    {
        return host.toLowerCase() + ":" + port;
    }

    private static final class Factory implements IStatusFactory<CacheServerStatusContext, IWorkerProcessStatus.Status>
    {
        public static final Factory INSTANCE = new Factory();

        @Override
        public IWorkerProcessStatus.Status createStatus(CacheServerStatusContext context, Exception exception)
        {
            // The exception argument is ignored; only whether the server responded decides between
            // Active and Down.
            return context.responded() ? IWorkerProcessStatus.Status.Active : IWorkerProcessStatus.Status.Down;
        }
    }
}
