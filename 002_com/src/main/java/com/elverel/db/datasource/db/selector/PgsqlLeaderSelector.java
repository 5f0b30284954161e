/*
 * Turns each update of the discovery client's pgsql instance list into one setTarget call on the
 * consumer. Start registers the watcher and stop unregisters it. One lock serializes registration,
 * unregistration and updates, so setTarget calls from here never overlap.
 */
package com.elverel.db.datasource.db.selector;

import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of IServiceLeaderSelector that watches the pgsql service: the target is the
 * first pgsql instance that exposes the primary port, or null when there is none.
 */
public class PgsqlLeaderSelector implements IServiceLeaderSelector
{
    public static final String PGSQL_SERVICE = "pgsql";

    private static final Logger s_logger = LoggerFactory.getLogger(PgsqlLeaderSelector.class);

    /**
     * Kept in one field so that stop unregisters the same instance start registered; the service
     * argument is ignored.
     */
    private final IServiceInstanceWatcher m_watcher = (service, instances) -> update(instances);
    private final IServiceDiscoveryClient m_discoveryClient;
    private final ReentrantLock m_updateLock = new ReentrantLock();
    /**
     * Update uses this without a null check, so setConsumer must run before start.
     */
    private IServiceLeaderConsumer m_consumer;

    public PgsqlLeaderSelector(IServiceDiscoveryClient discoveryClient)
    {
        m_discoveryClient = discoveryClient;
    }

    @Override
    public void setConsumer(IServiceLeaderConsumer consumer)
    {
        m_consumer = consumer;
    }

    @Override
    public void start()
    {
        m_updateLock.lock();
        try
        {
            s_logger.debug("Registering to watch {}", PGSQL_SERVICE);
            m_discoveryClient.register(m_watcher, PGSQL_SERVICE);
        }
        finally
        {
            m_updateLock.unlock();
        }
    }

    @Override
    public void stop()
    {
        m_updateLock.lock();
        try
        {
            m_discoveryClient.unregister(m_watcher, PGSQL_SERVICE);
            s_logger.debug("Unregistered from watching {}", PGSQL_SERVICE);
        }
        finally
        {
            m_updateLock.unlock();
        }
    }

    private void update(List<ServiceInstanceInfo> instances)
    {
        m_updateLock.lock();
        try
        {
            // The first instance in list order with the primary port wins. Example: [A without it,
            // B with it, C with it] gives B; an empty list, or one with no primary, gives null.
            ServiceInstanceInfo leader = instances.stream()
                    .filter(instance -> instance.hasPort(StandardPort.PRIMARY))
                    .findFirst()
                    .orElse(null);
            if (leader == null)
            {
                s_logger.warn("Found no leader pgsql instances (of {} total)", instances.size());
            }
            // Called on every update, including with null, so the consumer also learns when no
            // leader is left.
            m_consumer.setTarget(leader);
        }
        finally
        {
            m_updateLock.unlock();
        }
    }
}
