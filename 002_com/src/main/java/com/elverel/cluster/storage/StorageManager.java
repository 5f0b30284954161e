/*
 * Runs on a worker node: it registers the node in ZooKeeper and schedules monitors that keep its
 * disk-usage node up to date. run opens a connection and ensures /storageMonitor exists. It then
 * recreates /storageMonitor/<host> and its DISK child holding empty lists, creates a
 * DiskSpaceMonitor for the deploy directory, and registers an ephemeral child under the live-nodes
 * path, which StorageListener watches. A scheduled pool then runs each monitor at a fixed interval
 * in minutes. A failed registration or a lost ZooKeeper connection closes everything and reruns
 * run after one second.
 */
package com.elverel.cluster.storage;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.admin.ResourceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.utils.EnsurePath;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * StorageManager watches various storage resources (e.g., disk partitions) on the worker node
 * and keeps the ZooKeeper storage monitoring node up to date.
 */
@Component
@ConditionalOnAppConfiguration(key = "features.LowDiskSpace")
public class StorageManager implements Runnable, AutoCloseable {
    /**
     * Root path shared with StorageListener and StorageMonitorNode.
     */
    public static final String ZK_STORAGE_MONITOR = "/storageMonitor";
    public static final String ZK_STORAGE_LIVE_NODES_PATH = ZK_STORAGE_MONITOR + "/liveNodes";

    /**
     * Upper bound, in seconds, on the wait for monitor threads in stopStorageMonitoring.
     */
    private static final int MAX_SHUTDOWN_TIME_SECONDS = 5;
    private static final Logger S_LOGGER = LoggerFactory.getLogger(StorageManager.class);

    private final String m_workerName;
    private final StorageMonitorNode m_monitorNode;
    private final IAppConfig m_app;
    private final ZKConnectionBuilder m_zkConnBuilder;
    private CuratorFramework m_client;
    private NodeCache m_nodeCache;
    private final Object m_asyncLock = new Object();
    /**
     * null while monitoring is stopped. A new pool is created on each start.
     */
    private ScheduledExecutorService m_executor = null;
    /**
     * Filled by processNewDiskSpaceMonitor and emptied in close, so a restart does not add a
     * second monitor for the same disk.
     */
    private List<AbstractStorageMonitor> m_monitors =
                                                Collections.synchronizedList(new ArrayList<>());

    @Autowired
    public StorageManager(final IAppConfig app, final ZKConnectionBuilder zkConnBuilder,
                           final ServiceRegistrationHolder registration) {
        m_app = app;
        m_zkConnBuilder = zkConnBuilder;
        // This host name is the worker name used in every ZooKeeper path written here.
        m_workerName = registration.getInfo().getHost();
        m_monitorNode = new StorageMonitorNode(m_workerName);
    }

    @Override
    @PostConstruct
    public void run() {
        S_LOGGER.info("Starting StorageManager for worker node '{}'", m_workerName);

        m_client = m_zkConnBuilder.openConnection();
        if (!registerStorageMonitorNode()) {
            S_LOGGER.error("Failed to register this worker node with coordination service");
            // Returns right after restart so that monitoring is never started without its nodes.
            restart();
            return;
        }

        startStorageMonitoring();
    }

    private boolean registerStorageMonitorNode() {
        try {
            final EnsurePath path = new EnsurePath(ZK_STORAGE_MONITOR);
            path.ensure(m_client.getZookeeperClient());

            // The monitor nodes are created before the live node, so when StorageListener sees
            // this host, its DISK node already exists.
            initializeStorageMonitoringNode();
            registerThisWorker();
            return true;
        } catch (final Exception e) {
            S_LOGGER.error("Cannot register worker node '{}'", m_workerName, e);
            return false;
        }
    }

    private void addConnectionStateListener() {
        m_client.getConnectionStateListenable()
                .addListener((client, newState) -> {
                    // Only LOST triggers a restart. After LOST the session, and with it the
                    // ephemeral live node, is gone, so a full re-registration is needed.
                    if (newState == ConnectionState.LOST) {
                        S_LOGGER.error("Lost connection to coordination service");
                        restart();
                    }
                });
    }

    private void registerThisWorker() throws Exception {
        final String liveNode = ZK_STORAGE_LIVE_NODES_PATH + "/" + m_workerName;
        S_LOGGER.info("Registering this worker. path = '{}'", liveNode);

        try {
            // A live node left from an earlier session can remain until that session expires.
            // Deleting it first keeps the create below from failing because the node exists.
            m_client.delete().forPath(liveNode);
        } catch (KeeperException.NoNodeException noNodeException) {
            S_LOGGER.debug("Attempting to delete nonexistent node '{}'. Skipping...", liveNode);
        }

        // Ephemeral, so the node disappears when this client's session ends, which StorageListener
        // sees as CHILD_REMOVED.
        m_client.create()
                .creatingParentsIfNeeded()
                .withMode(CreateMode.EPHEMERAL)
                .forPath(liveNode);

        // Each run opens a new client, so each client gets exactly one such listener.
        addConnectionStateListener();
    }

    @Override
    @PreDestroy
    public void close() throws IOException {
        // Monitors write through m_client, so they are stopped before the client is closed.
        stopStorageMonitoring();
        m_monitors.clear();
        synchronized (m_asyncLock) {
            // order matters: first stop watching then close the connection
            if (m_nodeCache != null) {
                m_nodeCache.close();
                m_nodeCache = null;
            }

            if (m_client != null) {
                m_client.close();
                m_client = null;
            }
        }
    }

    private void initializeStorageMonitoringNode() throws Exception {
        // If a storage monitoring node exists (e.g., stale), delete it first
        if (m_monitorNode.checkExists(m_client)) {
            S_LOGGER.info("Deleting stale storage monitor node '{}'", m_monitorNode.getName());
            try {
                m_monitorNode.delete(m_client);
            } catch (final Exception e) {
                S_LOGGER.warn("Failed to delete stale storage monitor node", e);
                // ignore errors
            }
        }

        // Create a new monitor node and register disk space monitoring object so that they could
        // update the node state
        S_LOGGER.info("Creating storage monitor node '{}'", m_monitorNode.getName());
        m_monitorNode.createPersistent(m_client);
        // Throws IllegalStateException on failure, which registerStorageMonitorNode catches and
        // turns into false.
        processNewDiskSpaceMonitor();
    }

    private void restart() {
        S_LOGGER.info("Restarting...");

        try {
            close();
        } catch (final Exception e) {
            S_LOGGER.warn("Error occurred while closing", e);
        }
        final ScheduledExecutorService restartExecutor = Executors.newSingleThreadScheduledExecutor();
        restartExecutor.schedule(this, 1, TimeUnit.SECONDS);
        restartExecutor.shutdown();
    }

    private void processNewDiskSpaceMonitor() {
        // Writes the same DISK path that StorageListener.getDiskStates reads.
        final StorageMonitorNode child = new StorageMonitorNode(m_workerName, ResourceType.DISK);
        try {
            child.createPersistent(m_client);
            final List<StorageResource> monitoredDisks = getMonitoredDisks(m_workerName);
            m_monitors.add(new DiskSpaceMonitor(monitoredDisks, m_client, child));
        } catch (final Exception e) {
            S_LOGGER.error("Cannot register disk space monitor node on worker '{}'", m_workerName, e);
            throw new IllegalStateException("Cannot register disk space monitor node", e);
        }
    }

    private List<StorageResource> getMonitoredDisks(final String workerName) {
        final String deployDir = ConfigUtils.getDeployDir(m_app);
        // A relative deploy directory is resolved against the working directory. This single path
        // is the only disk monitored.
        final File file = new File(deployDir).getAbsoluteFile();
        final String path = file.getPath();
        final List<StorageResource> monitoredDisks = new ArrayList<>();
        monitoredDisks.add(new StorageResource(workerName, ResourceType.DISK, path));
        S_LOGGER.info("Added path='{}' on node='{}' for disk monitoring", path, m_workerName);

        return monitoredDisks;
    }

    public void startStorageMonitoring() {
        S_LOGGER.info("Starting storage manager monitor threads");
        // Create a monitor thread for each resource that keeps track of the resource state and updates the storage
        // resource node
        m_executor = Executors.newScheduledThreadPool(m_monitors.size());

        synchronized (m_monitors) {
            for (final AbstractStorageMonitor monitor : m_monitors) {
                // The first check runs after one minute, and later checks follow at the configured
                // interval in minutes.
                m_executor.scheduleAtFixedRate(monitor, 1,
                                               ConfigUtils.getStorageMonitoringCheckSpaceInterval(m_app),
                                               TimeUnit.MINUTES);
            }
        }
    }

    private void stopStorageMonitoring() {
        // Nothing to do if monitoring was never started or has already been stopped.
        if (m_executor == null || m_executor.isShutdown()) {
            return;
        }

        S_LOGGER.info("Stopping storage manager monitor threads");
        // stop monitor threads
        m_executor.shutdown();
        try {
            // Waits up to MAX_SHUTDOWN_TIME_SECONDS for a check in progress before close goes on
            // to close the client.
            m_executor.awaitTermination(MAX_SHUTDOWN_TIME_SECONDS, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag, since the wait was cut short.
            Thread.currentThread().interrupt();
        }
        m_executor = null;
    }
}
