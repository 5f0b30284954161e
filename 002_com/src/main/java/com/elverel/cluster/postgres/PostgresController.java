/*
 * Runs as a leader task that watches the children of the /postgres znode through a Curator
 * PathChildrenCache and counts the configured worker hosts whose reported state is at least
 * CONNECTED. Once every configured host is counted and no master is recorded, it asks the
 * PostgresSelector for a master and writes it to the master znode. It then rewrites that value as
 * AVAILABLE when the worker reports AVAILABLE. When the worker recorded as master is removed,
 * failover picks another host in at least SYNCHRONIZED state, excluding the old master's host, and
 * notifies the listener. A MasterStateMonitor re-checks the master znode every session-timeout
 * milliseconds and retries selection or failover until the znode reads AVAILABLE. m_isRunning and
 * m_monitor are shared between cache events, monitor threads and close, and are guarded by
 * m_asyncLock; close does nothing unless run has set the running flag.
 */
package com.elverel.cluster.postgres;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.controller.ILeaderRunnable;
import com.elverel.cluster.controller.LeaderManager;
import com.elverel.cluster.postgres.selection.PostgresSelector;
import com.elverel.cluster.postgres.util.IPostgresHosts;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.zk.postgres.MasterNodeValue;
import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.postgres.PostgresZkInterface;
import com.elverel.cluster.zk.postgres.WorkerNode;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.apache.curator.utils.EnsurePath;
import org.apache.zookeeper.data.ACL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors the state of Postgres worker nodes in zookeeper, selects the Postgres master node,
 * and fails over to another node when the master disconnects.
 */
public class PostgresController implements ILeaderRunnable
{
    /**
     * Used by the config-based constructor as the failover timeout: 60000 ms, or 60 seconds.
     */
    public static final long NODE_EXPIRATION_TIMEOUT = 60000; // ms

    private static final Logger S_LOGGER = LoggerFactory.getLogger(PostgresController.class);

    private final ZKConnectionBuilder m_zkConnBuilder;
    /**
     * Bounds how long MasterStateMonitor.shutdown waits for its executor to terminate, and is
     * shown in the retry log; it does not set the check interval.
     */
    private final long m_failoverTimeout;
    private final int m_leaderTimeout;
    /**
     * The ZooKeeper session timeout, used as the delay before every monitor check.
     */
    private final long m_postgresTimeout;
    /**
     * When false, failover returns null without choosing a node or touching the master znode. Only
     * the config-based constructor changes it from true.
     */
    private boolean m_autoFailover = true;

    private PathChildrenCache m_pcCache;
    /**
     * Holds names of configured hosts last seen at CONNECTED or higher. Its size is compared with
     * the configured host count to decide when all workers are up. Being a set, repeated events
     * for one host never inflate that count.
     */
    private Collection<String> m_connectedNodes = Collections.synchronizedSet(new HashSet<String>());
    private CuratorFramework m_client;
    /**
     * Guards m_isRunning, m_monitor and the handling of every cache event, so events, monitor
     * replacement and close do not interleave.
     */
    private Object m_asyncLock = new Object();
    private final IPostgresHosts m_postgresHosts;
    private final PostgresSelector m_postgresSelector;
    private final LeaderManager m_leaderManager;
    /**
     * Registered on the path cache as well as called by onFailover, so it sees the same child
     * events as this controller.
     */
    protected IPostgresStateChangeListener m_postgresStateChangeListener;

    /**
     * The current monitor. It is replaced on selection or failover, and set to null once the
     * master is AVAILABLE or on close.
     */
    private MasterStateMonitor m_monitor;
    /**
     * Set by run and cleared by close. Every block that installs a monitor re-checks it under the
     * lock, so no monitor is started after close.
     */
    private boolean m_isRunning = false;

    public PostgresController(final IAppConfig app,
                              final ZKConnectionBuilder zkConnBuilder,
                              final LeaderManager leaderManager,
                              final IPostgresHosts postgresHosts,
                              final PostgresSelector postgresSelector,
                              IPostgresStateChangeListener listener)
    {
        // Delegates with NODE_EXPIRATION_TIMEOUT as the failover timeout and the leader timeout
        // read from the config.
        this(postgresHosts, postgresSelector,
             leaderManager, 
             NODE_EXPIRATION_TIMEOUT,
             ConfigUtils.getLeaderTimeout(app),
             zkConnBuilder,
             listener);
        // Applied after delegation, because the other constructor leaves the default of true.
        m_autoFailover = ConfigUtils.isAutomaticFailoverEnabled(app);
    }

    public PostgresController(final IPostgresHosts postgresHosts,
                              final PostgresSelector postgresSelector,
                              final LeaderManager leaderManager,
                              final long failoverTimeout,
                              final int leaderTimeout,
                              final ZKConnectionBuilder zkConnBuilder,
                              IPostgresStateChangeListener postgresStateChangeListener)
    {
        // Only the leader manager is checked. The connection builder is dereferenced immediately
        // to read its session timeout.
        Preconditions.checkArgument(leaderManager != null, "A LeaderManager must be provided");
        m_postgresHosts = postgresHosts;
        m_postgresSelector = postgresSelector;
        m_failoverTimeout = failoverTimeout;
        m_leaderTimeout = leaderTimeout;
        m_zkConnBuilder = zkConnBuilder;
        m_postgresTimeout = m_zkConnBuilder.getSessionTimeout();
        m_postgresStateChangeListener = postgresStateChangeListener;
        m_leaderManager = leaderManager;
    }

    @Override
    public void run()
    {
        // Marked running before any setup, so a close that races with startup clears the flag and
        // the later check under the lock returns early.
        synchronized (m_asyncLock)
        {
            m_isRunning = true;
        }

        S_LOGGER.info("Starting PostgresController");
        
        m_client = m_zkConnBuilder.openConnection(m_leaderTimeout);

        try
        {
            // Make sure our top-level zNodes exist
            EnsurePath postgresPath = new EnsurePath("/postgres");
            // Both paths must exist before their ACLs are set and the cache starts watching
            // /postgres.
            postgresPath.ensure(m_client.getZookeeperClient());
            EnsurePath timestampPath = new EnsurePath("/postgres/timestamps");
            timestampPath.ensure(m_client.getZookeeperClient());

            setACLs();

            // Caching data makes each event carry the child's bytes, which processNewNode parses
            // as the worker state.
            m_pcCache = new PathChildrenCache(m_client, "/postgres", true);
            m_pcCache.getListenable().addListener(new PathChildrenCacheListener()
            {
                @Override
                public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception
                {
                    // Connection-state events from Curator carry no child data and are ignored
                    // here.
                    if (event == null || event.getData() == null)
                    {
                        return;
                    }

                    String path = event.getData().getPath();
                    byte[] nodeData = event.getData().getData();

                    if (path == null)
                    {
                        return;
                    }

                    S_LOGGER.debug("Event {}:{}", event.getType(), path);

                    // processNewNode and processDisconnectedNode take this lock again. Java
                    // monitors are reentrant, so the nested blocks do not deadlock.
                    synchronized (m_asyncLock)
                    {
                        switch (event.getType())
                        {
                        case CHILD_ADDED:
                            processNewNode(client, path, nodeData);
                            break;
                        case CHILD_UPDATED:
                            // Heartbeats update every node; only a node not yet counted is handled.
                            WorkerNode updated = WorkerNode.fromPath(path);
                            // For example, a worker whose data moves from a lower state up to
                            // CONNECTED produces an update rather than an add, and it is counted
                            // here.
                            if (updated != null && !m_connectedNodes.contains(updated.getName()))
                            {
                                processNewNode(client, path, nodeData);
                            }
                            break;
                        case CHILD_REMOVED:
                            processDeletedNode(client, path);
                            break;
                        default:
                            // nothing
                            break;
                        }
                    }
                }
            });

            // in case we're currently interrupted, return immediately
            if (Thread.currentThread().isInterrupted())
            {
                return;
            }

            synchronized (m_asyncLock)
            {
                // in case we've been stopped in the meantime
                if (!m_isRunning)
                    return;

                // Added just before start, so the listener receives the cache's events from the
                // beginning.
                m_pcCache.getListenable().addListener(m_postgresStateChangeListener);
                m_pcCache.start();

                S_LOGGER.info("Waiting for workers to connect...");

                // Once we start, we need to monitor the state of the master node,
                // and retry or fail over until it becomes AVAILABLE.
                m_monitor = new MasterStateMonitor(NodeState.CONNECTED);
                m_monitor.scheduleCheckRun();
            }
        }
        catch (Exception e)
        {
            // Startup failures are only logged. The running flag stays set, so a later close still
            // releases the client and cache.
            S_LOGGER.error("Error in PostgresController: ", e);
        }
    }

    private void setACLs()
    {
        // The default ACL list from the connection builder's provider is applied to both top-level
        // nodes.
        List<ACL> acls =
                m_zkConnBuilder.getACLProvider().getDefaultAcl();

        try
        {
            // reset ACLs on the postgres and timestamps node
            m_client.setACL().withACL(acls).inBackground().forPath("/postgres");
            m_client.setACL().withACL(acls).inBackground().forPath("/postgres/timestamps");
        }
        catch (Exception ex)
        {
            S_LOGGER.warn("Exception setting ACLs on postgres nodes", ex);
        }
    }

    /**
     * Disconnect all pgsql and zookeeper resources and stop the master state monitor
     */
    @Override
    public void close() throws Exception
    {
        S_LOGGER.info("Closing...");
        
        synchronized (m_asyncLock)
        {
            if (m_isRunning)
            {
                // Cleared first, so event handlers that re-check the flag under the lock stop
                // before installing monitors or touching the client.
                m_isRunning = false;
                m_connectedNodes.clear();

                // wrap in a finally block so if for some reason the zNode deletion
                // throws, we still kill our connection to zookeeper.
                try
                {
                    if (m_monitor != null)
                    {
                        // Waits up to m_failoverTimeout for the monitor's executor while still
                        // holding m_asyncLock.
                        m_monitor.shutdown();
                        m_monitor = null;
                    }

                    try
                    {
                        // The master znode is removed only when leadership is confirmed in
                        // ZooKeeper. If that check throws, the znode is left in place.
                        if (m_leaderManager.hasLeadershipInZookeeper())
                        {
                            S_LOGGER.info("We are closing with leadership; deleting the master pgsql zNode");

                            // remove the master zNode
                            MasterNodeValue.deleteMasterNode(m_client);
                        }
                        else
                        {
                            S_LOGGER.info("We are closing without leadership; not deleting the master pgsql zNode");
                        }
                    }
                    catch (Exception e)
                    {
                        S_LOGGER.warn("Could not determine our leadership state directly from zookeeper." +
                                      "We will not delete the master pgsql zNode", e);
                    }
                }
                finally
                {
                    // The cache is closed before the client it reads through.
                    if (m_pcCache != null)
                    {
                        m_pcCache.close();
                        m_pcCache = null;
                    }

                    if (m_client != null)
                    {
                        m_client.close();
                        m_client = null;
                    }
                }
            }
        }
    }

    @VisibleForTesting
    boolean addConnectedNode(String hostName)
    {
        // Returns false when the host is already counted. processNewNode logs this as whether the
        // node is new.
        return m_connectedNodes.add(hostName);
    }

    @VisibleForTesting
    boolean removeConnectedNode(String hostName)
    {
        return m_connectedNodes.remove(hostName);
    }

    /**
     * Parses the worker path, ignores unconfigured hosts and states below CONNECTED, and counts
     * the host. It triggers the first master selection only once the count is complete.
     */
    private void processNewNode(CuratorFramework client, String path, byte[] data) throws Exception
    {
        WorkerNode node = WorkerNode.fromPath(path);

        // skip over unknown nodes
        if (node == null || !m_postgresHosts.containsHost(node.getName())) {
            return;
        }

        String content = null;
        if (data != null)
        {
            // The bytes are decoded with the platform default charset.
            content = new String(data);
        }

        // valueOf needs the exact constant name. Missing data or an unknown name throws, so the
        // event is not processed further.
        NodeState state = NodeState.valueOf(content);

        // if the new worker node is in problematic state we should not try to make it master
        if (NodeState.CONNECTED.compareTo(state) > 0)
            return;

        boolean newNode = addConnectedNode(node.getName());
        S_LOGGER.info("Postgres worker node connected: \"{}\". This is a new node: {}", node, newNode);
        
        String currentMaster = PostgresZkInterface.getMasterNodeString(client);

        // For example, with three configured hosts, only the event that brings the count to three
        // starts selection. Hosts that join after a master exists are only counted.
        if (currentMaster == null && m_connectedNodes.size() == m_postgresHosts.size())
        {
            S_LOGGER.info("All {} nodes connected. Selecting master node...", m_postgresHosts.size());

            WorkerNode master = chooseNextMaster(client, NodeState.CONNECTED, null);
            if (master != null)
            {
                synchronized (m_asyncLock)
                {
                    // check the flag after synchronizing to avoid race conditions
                    // with close()
                    if (!m_isRunning)
                        return;
                    
                    // A monitor whose last scheduled check has finished is shut down so its
                    // executor thread ends before a new monitor is built below.
                    if (m_monitor != null && m_monitor.isDone())
                        m_monitor.shutdown();
                }

                setMaster(client, master);

                synchronized (m_asyncLock)
                {
                    if (!m_isRunning)
                        return;

                    // A monitor with a check still pending keeps its schedule. A new one is
                    // created only when none exists or the old one has finished.
                    if (m_monitor == null || m_monitor.isDone())
                    {
                        m_monitor = new MasterStateMonitor(NodeState.CONNECTED);
                        m_monitor.scheduleCheckRun();
                    }
                }
            }
        }
    }
    
    /**
     * Publishes the master in two steps: first the host and port, then the same value with
     * AVAILABLE once the worker reports that state.
     */
    private void setMaster(CuratorFramework client, WorkerNode node) throws Exception
    {
        // update zNode value so appservers know where master is:
        MasterNodeValue.create(node.getName(), node.getPort()).setValue(client);

        // The callback is registered for AVAILABLE. It marks the master AVAILABLE, records its
        // name as the last master, and stops the monitor because no further checks are needed.
        node.triggerWhenStatusChanges(client, new Runnable()
        {
            // update zNode value so appservers know master is available:
            public void run()
            {
                try
                {
                    MasterNodeValue.create(node.getName(), node.getPort(), NodeState.AVAILABLE).setValue(client);

                    PostgresZkInterface.setLastMasterNodeValue(client, node.getName());

                    synchronized (m_asyncLock)
                    {
                        if (m_monitor != null)
                            m_monitor.shutdown();
                        m_monitor = null;
                    }
                }
                catch (Exception e)
                {
                    S_LOGGER.error("Cannot update master node value", e);
                }
            }
        }, NodeState.AVAILABLE);
    }

    private void processDeletedNode(CuratorFramework client, String path) throws Exception
    {
        WorkerNode node = WorkerNode.fromPath(path);
        // A path that does not parse yields null, which processDisconnectedNode ignores.
        processDisconnectedNode(client, node);
    }

    private void processDisconnectedNode(CuratorFramework client, WorkerNode node) throws Exception
    {
        // skip over unknown nodes
        if (node == null || !m_postgresHosts.containsHost(node.getName())) {
            return;
        }

        // The removal result is ignored, so a host that was never counted is handled the same way.
        removeConnectedNode(node.getName());
        S_LOGGER.info("Postgres worker node disconnected: \"{}\"", node);

        MasterNodeValue currentMaster = MasterNodeValue.getMasterNodeValue(client);
        // Failover starts only when the removed worker matches the recorded master's host and
        // port. Any other disconnect just lowers the count.
        if (currentMaster != null && currentMaster.equalsHostPort(node.getName(), node.getPort()))
        {
            S_LOGGER.error("Current Postgres master node \"{}\" disconnected.", node);

            // fail over to a different Postgres master
            WorkerNode failedTo = failover(client, currentMaster, NodeState.SYNCHRONIZED);
            if (failedTo != null)
            {
                synchronized (m_asyncLock)
                {
                    if (!m_isRunning)
                        return;
                    
                    if (m_monitor != null)
                        m_monitor.shutdown();
                    
                    // The replacement monitor keeps SYNCHRONIZED as its minimum, so its retries
                    // stay as strict as this failover.
                    m_monitor = new MasterStateMonitor(NodeState.SYNCHRONIZED);
                    m_monitor.scheduleCheckRun();
                }
            }
        }
    }

    /**
     * Returns the new master, or null when failover is disabled or no candidate qualifies.
     */
    private WorkerNode failover(CuratorFramework client, MasterNodeValue currentMaster, NodeState minimalState) throws Exception
    {
        if (!m_autoFailover)
        {
            S_LOGGER.warn("Not failing over because automatic failover is disabled");
            return null;
        }

        WorkerNode nextMaster = chooseNextMaster(client, minimalState, currentMaster);
        if (nextMaster != null)
        {
            S_LOGGER.info("New master node is \"{}\".", nextMaster.getName());
            setMaster(client, nextMaster);
            // The listener is told only after the new master value has been written.
            m_postgresStateChangeListener.onFailover(currentMaster, nextMaster);
        }
        else
        {
            S_LOGGER.error("No Postgres nodes available to failover to.");

            // delete the master zNode anyway
            MasterNodeValue.deleteMasterNode(client);
        }

        return nextMaster;
    }

    /**
     * Unlike failover, this excludes no host, does not notify the listener and leaves the master
     * znode as it is on failure.
     */
    private WorkerNode retryChoosingMaster(CuratorFramework client, NodeState minimalState) throws Exception {
        WorkerNode nextMaster = chooseNextMaster(client, minimalState, null);
        if (nextMaster != null)
        {
            S_LOGGER.info("New master node is \"{}\".", nextMaster.getName());
            setMaster(client, nextMaster);
        }
        else
        {
            S_LOGGER.error("No Postgres nodes available to start.");
        }

        return nextMaster;
    }

    /**
     * Given the postgres node currently assigned the master role, choose the Postgres node we should next use as master, from
     * among the nodes currently connected.
     * @param client currently connected zookeeper client
     * @param minimalState the minimal state the next master must have, or null for any
     * @param currentMaster the current Postgres master node, excluded from the choice
     * @return the next Postgres master node, or null if there is no suitable one.
     */
    @VisibleForTesting
    WorkerNode chooseNextMaster(CuratorFramework client, NodeState minimalState, MasterNodeValue currentMaster) throws Exception
    {
        // Based on the current master, pick one of the connected candidate nodes.
        if (m_connectedNodes.isEmpty())
        {
            // An empty set returns null without asking the selector. Beyond this guard, the choice
            // comes from the selector's own query through the client.
            return null;
        }

        // The field is never reassigned; each with-call's result is used only for this choice.
        PostgresSelector selector = m_postgresSelector;
        if (currentMaster != null)
            selector = selector.withExcludedHost(currentMaster.getHost());
        if (minimalState != null)
            selector = selector.withMinimalState(minimalState);

        // Let the selector pick the node
        Optional<WorkerNode> nodeOpt = selector.selectPostgresMaster(client);
        if (!nodeOpt.isPresent()) {
            S_LOGGER.error("No Postgres nodes available to start as master.");
            return null;
        }
        return nodeOpt.get();
    }

    @VisibleForTesting
    class MasterStateMonitor implements Runnable
    {
        /**
         * Each monitor owns a single-thread executor. After shutdown it cannot be rescheduled, so
         * callers build a new monitor instead.
         */
        private final ScheduledExecutorService m_monitorExecutor = Executors.newSingleThreadScheduledExecutor();
        private final Object m_executorLock = new Object(); 
        
        /**
         * The most recently scheduled check, read by isDone and cancelled by shutdown.
         */
        private ScheduledFuture<?> m_current = null;
        private final NodeState m_minimumState;

        public MasterStateMonitor(NodeState minimumState)
        {
            m_minimumState = minimumState;
        }
        
        /**
         * Logs which configured hosts are missing, then retries or fails over until the master
         * znode reads AVAILABLE.
         */
        public void run()
        {
            // Log the known hosts that aren't connected
            boolean allConnected = m_connectedNodes.size() == m_postgresHosts.size();
            if (!allConnected)
            {
                List<String> disconnected = new ArrayList<>();

                for (String pgNode : m_postgresHosts.getAllDbHosts())
                {
                    if (!m_connectedNodes.contains(pgNode))
                        disconnected.add(pgNode);
                }
                allConnected = disconnected.isEmpty();
                if (!allConnected)
                {
                    S_LOGGER.warn("Not all Postgres nodes are UP after {} seconds",
                                  TimeUnit.SECONDS.convert(m_postgresTimeout, TimeUnit.MILLISECONDS));
                    S_LOGGER.warn("Disconnected nodes are: {}", StringUtils.join(disconnected, ", "));
                }
            }

            if (allConnected)
            {
                S_LOGGER.info("All Postgres worker nodes are UP");
            }

            try
            {
                MasterNodeValue selectedMaster = MasterNodeValue.getMasterNodeValue(m_client);
                // Any recorded state other than AVAILABLE counts as not started, including a value
                // just written by setMaster.
                if (null == selectedMaster || selectedMaster.getState() != NodeState.AVAILABLE)
                {
                    if (null == selectedMaster)
                        S_LOGGER.error("No master Postgres node is selected");
                    else
                        S_LOGGER.error("Selected master Postgres node {} didn't start", selectedMaster);

                    // With no recorded master, selection runs again over all hosts. With a
                    // recorded but unavailable master, failover excludes that host.
                    if (m_connectedNodes.size() > 0)
                    {
                        if (null == selectedMaster)
                        {
                            S_LOGGER.info("Retrying...");
                            retryChoosingMaster(m_client, m_minimumState);
                        }
                        else
                        {
                            S_LOGGER.info("Triggering failover...");
                            failover(m_client, selectedMaster, m_minimumState);
                        }
                    }
                    else
                        S_LOGGER.error("No Postgres nodes connected");

                    // Rescheduling after each failed attempt makes checks repeat every
                    // m_postgresTimeout until AVAILABLE is seen or the monitor is shut down.
                    scheduleCheckRun();
                }
                else
                {
                    S_LOGGER.info("Master Postgres node is selected");

                    // No further check is scheduled. The executor stays alive until shutdown is
                    // called.
                    return;
                }
            }
            catch (Exception e)
            {
                // Don't blow up the tick thread, just keep trying.
                S_LOGGER.error("Unable to detect if master is UP. Will try again in {} seconds",
                               TimeUnit.SECONDS.convert(m_failoverTimeout, TimeUnit.MILLISECONDS),
                               e);
                // Exceptions also reschedule, so a ZooKeeper error only delays the next attempt.
                scheduleCheckRun();
            }
        }

        public void scheduleCheckRun()
        {
            synchronized (m_executorLock)
            {
                // Holding the lock means no check can be scheduled once shutdown has begun. After
                // shutdown this method does nothing.
                if (!m_monitorExecutor.isShutdown())
                    m_current = m_monitorExecutor.schedule(this, m_postgresTimeout, TimeUnit.MILLISECONDS);
            }
        }
        
        public boolean isDone()
        {
            synchronized (m_executorLock)
            {
                // False until the first check is scheduled. It becomes true once that check has
                // run or been cancelled.
                return m_current != null ? m_current.isDone() : false;
            }
        }
        
        public void shutdown() throws InterruptedException
        {
            synchronized (m_executorLock)
            {
                if (m_current != null)
                    m_current.cancel(false);

                if (!m_monitorExecutor.isShutdown())
                    m_monitorExecutor.shutdown();
            }
            // Waits outside the lock, for up to m_failoverTimeout. An interrupt during the wait
            // propagates to the caller.
            m_monitorExecutor.awaitTermination(m_failoverTimeout, TimeUnit.MILLISECONDS);
        }
    }
}
