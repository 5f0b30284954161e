/*
 * Turns the tree cache's add, update and remove events under the status root into one onStatusNode
 * path, which keeps the last parsed status of each node and rebuilds the up-services snapshot from
 * all of them. Observers are notified only when that snapshot differs from the previous one, and
 * no events arrive until start is called.
 */
package com.elverel.tabadmin.service.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.elverel.service.SerializableServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatusConstants;
import com.elverel.service.ServiceStatusNode;
import com.elverel.tabadmin.agent.zookeeper.TreeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.utils.ZKPaths;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows the status nodes the agents write for their nodes, and tells its observers whenever the
 * services that are up change. A service instance is up when its node's status lists it (as
 * {@code <service>_<instance>}) with a status that does not count as down.
 */
public class ServiceStatusChangeWatcher extends Observable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStatusChangeWatcher.class);

    private final TreeCacheWorker m_statusCache;
    private final String m_statusRootPath;
    private final ObjectMapper m_mapper;
    /**
     * Last parsed status per node id, guarded by synchronizing on this map itself.
     */
    private final Map<String, ServiceStatusNode> m_statusNodes = new HashMap<>();
    /**
     * Replaced whole by an immutable snapshot, so readers of getAllLiveServices need no lock.
     */
    private volatile Multimap<String, String> m_liveServices = ImmutableMultimap.of();

    public ServiceStatusChangeWatcher(ZooKeeperConnection connection, TabadminZNodeLayout layout, ObjectMapper mapper) {
        m_statusRootPath = layout.getStatusRootPath();
        m_mapper = mapper;
        m_statusCache = new TreeCacheWorker(connection, m_statusRootPath);
        m_statusCache.setCallback(new TreeCacheWorker.INodeChangedCallback() {
            @Override
            public void nodeAdded(ChildData added) {
                onStatusNode(added, false);
            }

            @Override
            public void nodeUpdated(ChildData updated) {
                onStatusNode(updated, false);
            }

            @Override
            public void nodeRemoved(ChildData removed) {
                // A removal is passed as a flag because the removed node's data cannot be parsed
                // as a live status.
                onStatusNode(removed, true);
            }
        });
    }

    public void start() throws Exception {
        m_statusCache.start();
    }

    public void stop() throws Exception {
        m_statusCache.stop();
    }

    /** The service instances that are up, by node id. */
    public Multimap<String, String> getAllLiveServices() {
        return m_liveServices;
    }

    private void onStatusNode(ChildData data, boolean removed) {
        // Only direct children of the status root count: with root /status, /status/node1 passes
        // but /status/node1/x has parent /status/node1 and is skipped.
        String parent = ZKPaths.getPathAndNode(data.getPath()).getPath();
        if (!m_statusRootPath.equals(parent)) {
            return;
        }
        String nodeId = ZKPaths.getNodeFromPath(data.getPath());
        synchronized (m_statusNodes) {
            // A node with missing or empty data is dropped just as a removed one is.
            if (removed || data.getData() == null || data.getData().length == 0) {
                m_statusNodes.remove(nodeId);
            } else {
                try {
                    m_statusNodes.put(nodeId, m_mapper.readValue(data.getData(), ServiceStatusNode.class));
                } catch (Exception e) {
                    LOGGER.warn("Cannot read the status of node {}", nodeId, e);
                    // An unreadable status drops the node, so its old services stop counting as
                    // up.
                    m_statusNodes.remove(nodeId);
                }
            }
            ImmutableMultimap.Builder<String, String> live = ImmutableMultimap.builder();
            m_statusNodes.forEach((node, status) -> {
                for (SerializableServiceInstanceStatus instance : status.getStatuses()) {
                    // An instance counts as up unless its process status is in the down set.
                    if (!ServiceProcessStatusConstants.DOWN_PROCESS_STATUSES.contains(instance.getProcessStatus())) {
                        live.put(node, instance.getName());
                    }
                }
            });
            Multimap<String, String> liveServices = live.build();
            // Content equality, so an update that changes nothing up produces no notification.
            if (liveServices.equals(m_liveServices)) {
                return;
            }
            m_liveServices = liveServices;
        }
        // Runs outside the lock; without setChanged, notifyObservers would do nothing.
        setChanged();
        notifyObservers();
    }
}
