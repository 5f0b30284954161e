/*
 * Tracks which worker hosts have a child under the live-nodes ZooKeeper path, and on request reads
 * each host's disk usage from ZooKeeper and classifies it with the configured warning and critical
 * percentages. run opens a Curator connection, makes sure the live-nodes path exists, and starts a
 * PathChildrenCache whose listener adds hostnames to m_connectedNodes or removes them.
 * getDiskStatesForAllWorkers works only in the STARTED state. It keeps only the connected hosts
 * that also appear among the discovered "clustercontroller" instances, and keys each result by the
 * name from the worker identity service. If setup fails, the component closes itself and runs run
 * again one second later.
 */
package com.elverel.cluster.storage;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceSharedInfo;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.admin.ResourceType;
import com.elverel.domain.admin.State;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Listens for connections from all the worker nodes with the storage monitor daemon running.
 * Keeps track of these worker nodes in the memory. Provides an API to get all the connected worker node disk
 * statuses.
 */
@Component
@ConditionalOnAppConfiguration(key = "features.LowDiskSpace")
public class StorageListener implements Runnable, AutoCloseable {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(StorageListener.class);
    private final IAppConfig m_app;
    private final ZKConnectionBuilder m_zkConnBuilder;
    private final IWorkerIdentityService m_workerIdentityService;
    private final ServiceDiscoveryClient m_discoveryClient;
    private PathChildrenCache m_pcCache;
    /**
     * Written by the cache listener thread, cleared by close and iterated by
     * getDiskStatesForAllWorkers, which must hold this set's monitor while iterating because it is
     * a synchronizedSet.
     */
    private final Set<String> m_connectedNodes = Collections.synchronizedSet(new HashSet<>());
    private CuratorFramework m_client;
    /**
     * Shared by the cache listener and close, so an add or remove event is never handled while the
     * cache and client are being closed.
     */
    private final Object m_asyncLock = new Object();
    /**
     * Only STARTED allows getDiskStatesForAllWorkers; any other value, including during a restart,
     * makes it throw.
     */
    private final AtomicReference<ListenerState> m_state = new AtomicReference<>(ListenerState.CLOSED);

    private enum ListenerState {
        STARTING,
        STARTED,
        CLOSING,
        CLOSED,
    }

    @Autowired
    public StorageListener(final IAppConfig app, final ZKConnectionBuilder zkConnBuilder,
                           final IWorkerIdentityService workerIdentityService,
                           final ServiceDiscoveryClient discoveryClient) {
        m_app = app;
        m_zkConnBuilder = zkConnBuilder;
        m_workerIdentityService = workerIdentityService;
        m_discoveryClient = discoveryClient;
    }

    @Override
    @PostConstruct
    public void run() {
        S_LOGGER.info("Setting up StorageListener");

        m_state.set(ListenerState.STARTING);
        m_client = m_zkConnBuilder.openConnection();
        try {
            setWatcherToLiveNodes();
            m_state.set(ListenerState.STARTED);
        } catch (final Exception e) {
            S_LOGGER.error("Error setting up watcher to lives nodes", e);
            // Each failed attempt schedules another run, so setup is retried every second until it
            // succeeds.
            restart();
        }
    }

    private void restart() {
        S_LOGGER.info("Restarting...");

        try {
            close();
        } catch (final Exception e) {
            S_LOGGER.warn("Error occurred while closing", e);
        }
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // Passing this reruns run after one second. shutdown right after scheduling still lets the
        // already-delayed task execute, because that is the executor's default policy, and then
        // the thread ends.
        executor.schedule(this, 1, TimeUnit.SECONDS);
        executor.shutdown();
    }

    @Override
    @PreDestroy
    public void close() throws Exception {
        m_state.set(ListenerState.CLOSING);

        // Cleared before the cache closes. A later run starts a new cache, which reports the
        // children that are still present as CHILD_ADDED again.
        m_connectedNodes.clear();
        synchronized (m_asyncLock) {
            // order matters: first stop watching then close the connection
            if (m_pcCache != null) {
                m_pcCache.close();
            }

            if (m_client != null) {
                m_client.close();
            }
        }

        m_state.set(ListenerState.CLOSED);
    }

    /**
     * @return Count of connected nodes
     */
    public int getConnectedNodeCount() {
        return m_connectedNodes.size();
    }

    private void processConnectedNode(final CuratorFramework client, final String hostname) {
        // add returns false for a hostname already in the set, so a duplicate event is only
        // logged.
        final boolean newlyAdded = m_connectedNodes.add(hostname);
        if (newlyAdded) {
            S_LOGGER.info("New node '{}' registered", hostname);
        } else {
            S_LOGGER.warn("Detected new node '{}' but it has already been registered", hostname);
        }
    }

    private void processDisconnectedNode(final CuratorFramework client, final String hostname) {
        m_connectedNodes.remove(hostname);
        S_LOGGER.info("'{}' unregistered", hostname);
    }

    /**
     * @return Map of worker node name to corresponding disk data
     */
    public Map<String, Map<StorageResource, State>> getDiskStatesForAllWorkers() {
        if (m_state.get() != ListenerState.STARTED) {
            throw new IllegalStateException("Storage Listener is not started");
        }

        final Map<String, Map<StorageResource, State>> allResourcesToStates = Maps.newHashMap();
        // Host names of the discovered instances. A connected hostname that is not in this set is
        // skipped.
        final Set<String> nodes = m_discoveryClient.findInstances("clustercontroller").stream().map(ServiceSharedInfo::getHost).collect(Collectors.toSet());

        // Holds the set's monitor for the whole loop, including the ZooKeeper reads, so listener
        // adds and removes wait until the loop ends.
        synchronized (m_connectedNodes) {
            for (String workerName : m_connectedNodes) {
                if (!nodes.contains(workerName)) {
                    S_LOGGER.warn("Unknown node '{}' connected. Ignoring...", workerName);
                    continue;
                }
                // A failure for one worker is logged and that worker is left out, while the other
                // workers are still returned.
                try {
                    final Map<StorageResource, State> states = getDiskStates(workerName);
                    final String workerDNSName = m_workerIdentityService.getNonLocalName(workerName);
                    final Map<StorageResource, State> statesWithWorkerDNSName;
                    // When the identity service returns the same name, the map is reused as is.
                    // Otherwise each key is rebuilt, for example from worker "w1" to "w1-dns".
                    if (workerName.equals(workerDNSName)) {
                        statesWithWorkerDNSName = states;
                    } else {
                        statesWithWorkerDNSName = convertWorkerName(states, workerDNSName);
                    }
                    allResourcesToStates.put(workerDNSName, statesWithWorkerDNSName);
                } catch (Exception e) {
                    S_LOGGER.error("Error retrieving storage state for {}", workerName, e);
                }
            }
        }

        return allResourcesToStates;
    }

    /**
     * The worker name is part of StorageResource.Id, which the map's equals and hashCode use, so
     * each key is copied with the new name while the State values are kept. setTotalSpace rejects
     * values that are not above zero, so a resource with total 0 throws here, and the caller then
     * skips that worker.
     */
    private static Map<StorageResource, State> convertWorkerName(final Map<StorageResource, State> states, final String newWorkerName) {
        final Map<StorageResource, State> result = new HashMap<>();

        for (Map.Entry<StorageResource, State> resourceToState : states.entrySet()) {
            final StorageResource resource = resourceToState.getKey();
            final StorageResource resourceWithNewWorkerName = new StorageResource(newWorkerName, resource.getResourceType(), resource.getPath());
            resourceWithNewWorkerName.setUsedSpace(resource.getUsedSpace());
            resourceWithNewWorkerName.setTotalSpace(resource.getTotalSpace());
            resourceWithNewWorkerName.setLastUpdate(resource.getLastUpdate());
            result.put(resourceWithNewWorkerName, resourceToState.getValue());
        }

        return result;
    }

    /**
     * Retrieves disk state from ZooKeeper
     * @param workerName Node name
     * @return Disk state
     */
    protected Map<StorageResource, State> getDiskStates(final String workerName) throws Exception {
        // Reads /storageMonitor/<worker>/ followed by the DISK type's string id, the node that
        // StorageManager's disk monitor writes.
        final StorageMonitorNode diskNode = new StorageMonitorNode(workerName, ResourceType.DISK);
        final List<StorageResource> monitoredDisks = diskNode.getState(m_client);
        final Map<StorageResource, State> resourceToNextState = Maps.newHashMap();

        for (StorageResource disk : monitoredDisks) {
            // Free percent is (total - used) / total * 100. For example, total 100 and used 85
            // give 15.0, which is then compared against the two configured thresholds.
            final State nextState = State.fromPercentFreeSpace(
                disk.getPercentFreeSpace(),
                ConfigUtils.getStorageMonitoringWarningPercent(m_app),
                ConfigUtils.getStorageMonitoringCriticalPercent(m_app));
            resourceToNextState.put(disk, nextState);
        }

        return resourceToNextState;
    }

    private void ensureLiveNodesPath() throws Exception {
        // Creates the persistent live-nodes parent when it is absent. If another process creates
        // it between the check and the create, the create throws and run falls back to restart.
        if (m_client.checkExists().forPath(StorageManager.ZK_STORAGE_LIVE_NODES_PATH) == null) {
            S_LOGGER.info("Creating node {}", StorageManager.ZK_STORAGE_LIVE_NODES_PATH);
            m_client.create()
                .creatingParentsIfNeeded()
                .withMode(CreateMode.PERSISTENT)
                .forPath(StorageManager.ZK_STORAGE_LIVE_NODES_PATH);
        }
    }

    private void setWatcherToLiveNodes() throws Exception {
        ensureLiveNodesPath();
        S_LOGGER.info("Watching path {}", StorageManager.ZK_STORAGE_LIVE_NODES_PATH);

        // Child data is not fetched, so only child paths are known and the hostname is taken from
        // the path.
        m_pcCache = new PathChildrenCache(m_client, StorageManager.ZK_STORAGE_LIVE_NODES_PATH, false); // do not retrieve children's data
        m_pcCache.getListenable().addListener((PathChildrenCacheListener) (client, event) -> {
            synchronized (m_asyncLock) {
                // null when the event carries no data, for example a connection event.
                final String hostname = getHostname(event);
                switch (event.getType()) {
                    case CHILD_ADDED:
                        processConnectedNode(client, hostname);
                        break;
                    case CHILD_REMOVED:
                        processDisconnectedNode(client, hostname);
                        break;
                    // CHILD_UPDATED and connection events leave the set unchanged.
                    default:
                        // ignore
                }
            }
        });

        // Started after the listener is attached, so that children already present reach it as
        // CHILD_ADDED events.
        m_pcCache.start();
    }

    private String getHostname(final PathChildrenCacheEvent event) {
        String hostName = null;
        if ((event != null) && (event.getData() != null)) {
            String path = event.getData().getPath();
            // For example, ".../liveNodes/host1" gives "host1".
            hostName = path.substring(path.lastIndexOf('/') + 1);
        }
        return hostName;
    }
}
