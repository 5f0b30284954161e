/*
 * Publishes the status of the services placed on the external cluster node to one ZooKeeper status
 * node. start() clears the remembered node and configuration mtime, creates the StatusNodeWriter
 * once, and schedules StatusRunnable on a single daemon thread. topologyChanged supplies the
 * ClusterNode that each run reads; a null node clears the state and deletes the status node. On
 * each run, StatusRunnable asks the monitor for each service's base name for a status, adds the
 * target deployment state and the latest mtime, and writes all results as one ServiceStatusNode.
 * The cluster node and the writer are read and replaced under the store's lock; the mtime is set
 * without the lock through a volatile field.
 */
package com.elverel.tabadmin.agent.status;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.service.CurrentDeploymentState;
import com.elverel.service.SerializableServiceInstanceStatus;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceStatusNode;
import com.elverel.tabadmin.agent.status.monitor.ExternalServicesMonitorFactory;
import com.elverel.tabadmin.agent.status.monitor.IExternalServiceStatusMonitor;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

/**
 * This class manages publishing Agent service status to ZooKeeper for the External cluster node.
 * It is responsible for publishing a status node periodically with the latest statuses.
 * It deletes the status node during a topology change to 'null'.
 */
@Component
@ConditionalOnExpression("${features.ExternalServices} and ${tabadminagent.externalservice.status_monitoring.enabled}")
public class ExternalStatusStore
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalStatusStore.class);
    /**
     * Seconds between the end of one status run and the start of the next, used when the delay
     * property is absent.
     */
    private static final int AGENT_EXTERNALSERVICE_STATUS_DELAY_DEFAULT = 30;

    private final ZooKeeperConnection m_zookeeperConnection;
    private final ExternalServicesMonitorFactory m_externalServicesMonitorFactory;
    private final String m_nodePath;
    private ScheduledExecutorService m_executor;
    private StatusNodeWriter m_statusNodeWriter;
    private Duration m_statusDelay;
    /**
     * Volatile because configurationMtimeChanged writes it without the lock while the executor
     * thread reads it for every status entry.
     */
    private volatile long m_configurationMTime;
    /**
     * Null until topologyChanged supplies a node, and every run before that writes nothing.
     */
    private volatile ClusterNode m_clusterNode;

    @Autowired
    public ExternalStatusStore(ZooKeeperConnection zkConnection,
                               TabadminZNodeLayout zkPaths,
                               IConfiguration configuration,
                               ExternalServicesMonitorFactory monitorFactory)
    {
        m_zookeeperConnection = zkConnection;
        // The status node lives under the status path for the "external" key, the same path the
        // writer writes to and deletes.
        m_nodePath = zkPaths.getStatusPath("external");
        m_externalServicesMonitorFactory = monitorFactory;

        // Only whole seconds are used later through getSeconds, so the property is read as an int
        // count of seconds.
        m_statusDelay = Duration.ofSeconds(configuration.getProperty("tabadminagent.externalservice.status.delay.seconds", int.class, AGENT_EXTERNALSERVICE_STATUS_DELAY_DEFAULT));
    }

    public synchronized void start()
    {
        LOGGER.info("Starting");

        // Dropping the node and mtime from a previous run means nothing is published until the
        // next topology change supplies a node.
        clear();

        // The writer survives repeated start calls; only stop discards it.
        if (m_statusNodeWriter == null)
        {
            m_statusNodeWriter = new StatusNodeWriter(m_zookeeperConnection, m_nodePath);
            m_statusNodeWriter.start();
        }

        startScheduling();
        initializeMonitors();
    }

    public synchronized void stop()
    {
        LOGGER.info("Stopping");

        // shutdown does not wait, so a check that is already running may reach writeStatusNode
        // after the writer is cleared; there the null check turns it into a warning.
        stopScheduling();
        stopMonitors();

        if (m_statusNodeWriter != null)
        {
            m_statusNodeWriter.stop();
            m_statusNodeWriter = null;
        }
    }

    private synchronized void clear()
    {
        m_clusterNode = null;
        m_configurationMTime = 0;
    }

    /* package */ void stopScheduling()
    {
        // shut down the executor without waiting for running checks
        if (m_executor != null && !m_executor.isShutdown())
            m_executor.shutdown();

        // A shut-down executor cannot take new tasks, so the field is cleared for startScheduling
        // to build a fresh one.
        m_executor = null;
    }

    /* package */ void startScheduling()
    {
        // Because of this guard, a second start does not schedule a second periodic task.
        if (m_executor == null)
        {
            m_executor = Executors.newScheduledThreadPool(1, new ThreadFactoryBuilder()
                                                                    .setNameFormat("ExternalStatusRequestDispatcher-%d")
                                                                    .setDaemon(true)
                                                                    .build());

            LOGGER.info("Scheduling status checks with delay {} seconds", m_statusDelay.getSeconds());
            // An initial delay of 0 runs the first check at once, and a fixed delay measures each
            // pause from the end of the previous run, so runs never overlap.
            m_executor.scheduleWithFixedDelay(new StatusRunnable(this), 0, m_statusDelay.getSeconds(), TimeUnit.SECONDS);
        }
    }

    /* package */ void initializeMonitors()
    {
        m_externalServicesMonitorFactory.initializeIfRequired();
    }

    /* package */ void stopMonitors()
    {
        m_externalServicesMonitorFactory.stop();
    }

    public synchronized void topologyChanged(ClusterNode node)
    {
        // The node is stored before the consumer runs; a non-null node is only remembered and is
        // picked up by the next scheduled run.
        withNewClusterNode(node, (clusterNode) -> {
            if (node == null)
            {
                // Also resets the mtime to 0, so a node that appears later is not published with
                // the old configuration time.
                clear();
                // removing external node, delete the status
                try
                {
                    LOGGER.info("external node went away; deleting status node");
                    // The writer is null while the store is stopped, and the delete is then
                    // skipped.
                    if (m_statusNodeWriter != null)
                    {
                        m_statusNodeWriter.delete();
                    }
                }
                catch (Exception e)
                {
                    // Delete failures are logged and not rethrown to the caller of
                    // topologyChanged.
                    LOGGER.warn("Got error deleting status node; likely a redundant callback ?", e);
                }
            }
        });
    }

    /* package */ synchronized void withNewClusterNode(ClusterNode clusterNode, Consumer<ClusterNode> consumer)
    {
        m_clusterNode = clusterNode;
        withClusterNode(consumer);
    }

    /* package */ synchronized void withClusterNode(Consumer<ClusterNode> consumer)
    {
        // The consumer runs while this store's lock is held, so a whole status run blocks start,
        // stop and topologyChanged until it ends.
        consumer.accept(m_clusterNode);
    }

    public void configurationMtimeChanged(long mtime)
    {
        m_configurationMTime = mtime;
    }

    long getConfigurationTime()
    {
        return m_configurationMTime;
    }

    public ExternalServicesMonitorFactory getExternalServicesMonitorFactory()
    {
        return m_externalServicesMonitorFactory;
    }

    /**
     * Called from inside withClusterNode, which already holds this lock; Java locks are reentrant,
     * so the call does not deadlock.
     */
    synchronized void writeStatusNode(ServiceStatusNode serviceStatusNode)
    {
        if (m_statusNodeWriter != null)
            m_statusNodeWriter.write(serviceStatusNode);
        else
            LOGGER.warn("Tried to write a status node when we have no writer");
    }

    /* package */ static class StatusRunnable implements Runnable
    {
        private final ExternalStatusStore m_statusStore;

        public StatusRunnable(ExternalStatusStore statusStore)
        {
            m_statusStore = statusStore;
        }

        @Override
        public void run()
        {
            // get a copy of the last clusterNode
            try
            {
                m_statusStore.withClusterNode(clusterNode -> {
                    // Before a topology change, or after a null node, the run returns without
                    // writing anything.
                    if(clusterNode == null)
                    {
                        return;
                    }
                    LOGGER.debug("Running status checks...");
                    List<SerializableServiceInstanceStatus> statuses = Lists.newArrayList();

                    // Monitors are refreshed on every run, not only at start.
                    m_statusStore.getExternalServicesMonitorFactory().initializeIfRequired(); // update the monitors if required

                    Set<ControllerRequestedService> services = clusterNode.getServices();

                    for (ControllerRequestedService crService : services)
                    {
                        ServiceIdentity serviceIdentity = crService.getServiceIdentity();
                        ControllerRequestedService.ControllerRequestedServiceState requestedDeploymentState = crService.getRequestedDeploymentState();
                        // The monitor is chosen by the service's base name, so instances with the
                        // same base name share one monitor.
                        IExternalServiceStatusMonitor monitor = m_statusStore.getExternalServicesMonitorFactory().getMonitor(serviceIdentity.getBaseName());

                        ServiceInstanceStatus serviceInstancestatus = monitor.getServiceStatus(crService);

                        CurrentDeploymentState targetDeploymentState = requestedDeploymentState.getTargetDeploymentState();

                        // The detail message is appended only when the status carries details.
                        LOGGER.info("Posting external status update {} for {}{}",
                                    serviceInstancestatus.getProcessStatus().toString(),
                                    serviceIdentity.getBaseName(),
                                    serviceInstancestatus.getDetails() == null ? "" : ": " + serviceInstancestatus.getDetails().getMessage());
                        SerializableServiceInstanceStatus serviceStatus = new SerializableServiceInstanceStatus(serviceInstancestatus, targetDeploymentState, m_statusStore.getConfigurationTime());
                        statuses.add(serviceStatus);
                    }
                    // One node holds all services of the run; a node with no services still
                    // produces a node with an empty status list.
                    ServiceStatusNode serviceStatusNode = ServiceStatusNode.builder().withStatuses(statuses).build();
                    m_statusStore.writeStatusNode(serviceStatusNode);
                });
            }
            catch (Exception e)
            {
                // The exception is caught so that the periodic task keeps running; an exception
                // escaping a ScheduledExecutorService task would cancel every later execution.
                LOGGER.warn("Status check failed; will try again on the next run", e);
            }
        }
    }
}
