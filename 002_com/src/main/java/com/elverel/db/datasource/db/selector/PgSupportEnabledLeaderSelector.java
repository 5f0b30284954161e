package com.elverel.db.datasource.db.selector;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of IServiceLeaderSelector that watches both pgsql and pgsupport services.
 *
 * We select the active pgsupport (one that has the port "connpool") on the leader pgsql host.
 * The ServiceInstanceInfo returned for the target pgsupport carries the *id* of the leader pgsql
 * instance.
 */
public class PgSupportEnabledLeaderSelector implements IServiceLeaderSelector
{
    public static final String PGSQL_SERVICE = "pgsql";
    public static final String PGSUPPORT_SERVICE = "pgsupport";

    private static final Logger s_logger = LoggerFactory.getLogger(PgSupportEnabledLeaderSelector.class);

    /**
     * Latest snapshot from each watcher. Each update replaces a list wholesale, and both lists are
     * only touched under m_updateLock.
     */
    private final List<ServiceInstanceInfo> m_pgsqlInfo = new ArrayList<>();
    private final List<ServiceInstanceInfo> m_pgSupportInfo = new ArrayList<>();

    private final IServiceInstanceWatcher m_pgsqlWatcher =
            (service, instances) -> updatePgsql(instances);

    private final IServiceInstanceWatcher m_pgSupportWatcher =
            (service, instances) -> updatePgSupport(instances);

    private final IServiceDiscoveryClient m_discoveryClient;
    private final ReentrantLock m_updateLock = new ReentrantLock();

    /**
     * updateTarget calls this on every update, so it must be set before start.
     */
    private IServiceLeaderConsumer m_consumer;
    private final boolean m_pinToLeaderPgsql;

    public PgSupportEnabledLeaderSelector(IServiceDiscoveryClient discoveryClient,
                                          boolean pinToLeaderPgsql)
    {
        m_discoveryClient = discoveryClient;
        m_pinToLeaderPgsql = pinToLeaderPgsql;
    }

    @Override
    public void setConsumer(IServiceLeaderConsumer consumer)
    {
        m_consumer = consumer;
    }

    @Override
    public void start()
    {
        // Held during registration so that watcher callbacks cannot modify the lists or call the
        // consumer part-way through.
        m_updateLock.lock();
        try
        {
            s_logger.debug("Registering to watch {}", PGSQL_SERVICE);
            m_discoveryClient.register(m_pgsqlWatcher, PGSQL_SERVICE);
            s_logger.debug("Registering to watch {}", PGSUPPORT_SERVICE);
            m_discoveryClient.register(m_pgSupportWatcher, PGSUPPORT_SERVICE);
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
            // Unregisters in the reverse order of start.
            m_discoveryClient.unregister(m_pgSupportWatcher, PGSUPPORT_SERVICE);
            s_logger.debug("Unregistered from watching {}", PGSUPPORT_SERVICE);
            m_discoveryClient.unregister(m_pgsqlWatcher, PGSQL_SERVICE);
            s_logger.debug("Unregistered from watching {}", PGSQL_SERVICE);
        }
        finally
        {
            m_updateLock.unlock();
        }
    }

    @VisibleForTesting
    protected void updatePgSupport(List<ServiceInstanceInfo> instances)
    {
        m_updateLock.lock();
        try
        {
            m_pgSupportInfo.clear();
            m_pgSupportInfo.addAll(instances);
            updateTarget();
        }
        finally
        {
            m_updateLock.unlock();
        }
    }

    @VisibleForTesting
    protected void updatePgsql(List<ServiceInstanceInfo> instances)
    {
        m_updateLock.lock();
        try
        {
            m_pgsqlInfo.clear();
            m_pgsqlInfo.addAll(instances);
            updateTarget();
        }
        finally
        {
            m_updateLock.unlock();
        }
    }

    /**
     * Recomputed from both lists whenever either changes. The consumer is called on every update,
     * even when the target is unchanged, and m_updateLock is still held during that call.
     */
    private void updateTarget()
    {
        ServiceInstanceInfo newTarget = pickTarget(m_pgsqlInfo, m_pgSupportInfo);
        m_consumer.setTarget(newTarget);
    }

    /**
     * Pick a pgsupport instance to talk to.
     * <p>
     * 1. Find the leader pgsql instance; if none exists, we can't do anything.
     * <p>
     * 2. If there is no active pgsupport at all, we use the leader pgsql instance as the target.
     * <p>
     * 3. If there's an active pgsupport on the same host as the leader, then we use that.
     * <p>
     * 4. If there was no active pgsupport that matches and m_pinToLeaderPgsql indicates that we
     * should pin to the leader instance, then we simply use the leader pgsql instance as the target.
     * <p>
     * 5. Else, we choose the first active pgsupport instance.
     * <p>
     * The returned ServiceInstanceInfo has the same host/port/protocol as the chosen pgsupport
     * instance, but retains the id of the leader pgsql instance.
     *
     * @param pgsqlInstances
     *            The pgsql instances known to us.
     * @param pgSupportInstances
     *            The pgsupport instances known to us.
     * @return The instance info for the target to use. Null if there is no leader pgsql instance.
     */
    @VisibleForTesting
    ServiceInstanceInfo pickTarget(List<ServiceInstanceInfo> pgsqlInstances,
                                   List<ServiceInstanceInfo> pgSupportInstances)
    {
        // The leader is the first pgsql instance exposing the primary port. If several do, list
        // order decides.
        ServiceInstanceInfo pgsqlLeader = pgsqlInstances
                .stream()
                .filter(this::isPgsqlLeader)
                .findFirst()
                .orElseGet(() -> null);

        if (pgsqlLeader == null)
        {
            s_logger.warn("Found no leader pgsql instances");
            // we can't determine the appropriate pgsupport instance,
            // at least until we transition to a new leader.
            return null;
        }

        // Only pgsupport instances with a "connpool" port count as active. The others are ignored
        // entirely.
        List<ServiceInstanceInfo> validPgSupport = pgSupportInstances
                .stream()
                .filter(this::isActivePgSupport)
                .collect(Collectors.toList());

        if (validPgSupport.isEmpty())
        {
            s_logger.warn("No active pgsupport instances (of {} total) found; " +
                    "routing directly to pgsql",
                    pgSupportInstances.size());
            return pgsqlLeader;
        }

        // prefer the active pgsupport on the same host as the leader pgsql
        Optional<ServiceInstanceInfo> targetOpt = validPgSupport
                .stream()
                .filter(pgSupport -> matchesPgsqlLeaderHost(pgsqlLeader, pgSupport))
                .findFirst();

        ServiceInstanceInfo targetPgSupport;
        if (!targetOpt.isPresent())
        {
            if (m_pinToLeaderPgsql)
            {
                s_logger.warn("There was no active pgsupport (out of {}) on the leader pgsql host {}; " +
                                      "routing directly to pgsql",
                              validPgSupport.size(),
                              pgsqlLeader.getHost());

                return pgsqlLeader;
            }

            // Without pinning, this falls back to the first active instance in watcher order, on
            // whichever host it is.
            targetPgSupport = validPgSupport.get(0);
            s_logger.info("There was no active pgsupport (out of {}) on the leader pgsql host {}; " +
                    "choosing the active instance at host {} port {}",
                    validPgSupport.size(),
                    pgsqlLeader.getHost(),
                    targetPgSupport.getHost(),
                    targetPgSupport.getPort("connpool"));
        }
        else
        {
            targetPgSupport = targetOpt.get();
        }

        s_logger.info("Found target pgsupport at host {} port {}",
                targetPgSupport.getHost(),
                targetPgSupport.getPort("connpool"));

        // give the target pgsupport the id of the leader pgsql instance
        return new ServiceInstanceInfo.Builder(targetPgSupport)
                .id(pgsqlLeader.getId())
                .build();
    }

    @VisibleForTesting
    boolean matchesPgsqlLeaderHost(ServiceInstanceInfo pgsqlLeaderInstance,
                                   ServiceInstanceInfo pgSupportInstance)
    {
        // Host names are compared with String.equals, so two different spellings of the same
        // machine do not match.
        boolean matches = pgsqlLeaderInstance.getHost().equals(pgSupportInstance.getHost());
        s_logger.debug("Candidate pgSupport {} {} pgsqlLeader {} ",
                       pgSupportInstance.getHost(),
                       matches ? "matches" : "does not match",
                       pgsqlLeaderInstance.getHost());

        return matches;
    }

    @VisibleForTesting
    boolean isActivePgSupport(ServiceInstanceInfo instance)
    {
        return instance.hasPort("connpool");
    }

    @VisibleForTesting
    boolean isPgsqlLeader(ServiceInstanceInfo instance)
    {
        return instance.hasPort(StandardPort.PRIMARY);
    }

    @VisibleForTesting
    public boolean isPinnedToPgsqlLeader()
    {
        return m_pinToLeaderPgsql;
    }

} // class PgSupportEnabledLeaderSelector
