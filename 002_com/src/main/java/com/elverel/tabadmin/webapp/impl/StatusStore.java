package com.elverel.tabadmin.webapp.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.service.ServiceStatusNode;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the status nodes the agents write below the status root, one per node id, each holding the
 * statuses of the service instances of that node.
 */
public class StatusStore implements AutoCloseable {
    private static final Logger s_logger = LoggerFactory.getLogger(StatusStore.class);
    private static final long POLL_INTERVAL_MS = 100L;

    private final ZooKeeperWorker m_worker;
    private final TabadminZNodeLayout m_layout;
    private final ObjectMapper m_mapper;

    public StatusStore(ZooKeeperConnection connection, TabadminZNodeLayout layout, ObjectMapper mapper) {
        m_worker = new ZooKeeperWorker(connection, this);
        m_layout = layout;
        m_mapper = mapper;
    }

    /** Connects to ZooKeeper and waits, at most the connection timeout, until connected. */
    public StatusStore startAndWaitUntilReady() {
        m_worker.start();
        try {
            m_worker.waitForConnection(POLL_INTERVAL_MS,
                TimeUnit.SECONDS.toMillis(m_worker.getZookeeperConnectionTimeoutInSecs()), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("The status store could not connect to ZooKeeper", e);
        }
        return this;
    }

    @Override
    public void close() {
        m_worker.close();
    }

    /** The status node of each node id that has one; empty when no agent has written one yet. */
    public Map<String, ServiceStatusNode> getStatusNodes() throws Exception {
        String root = m_layout.getStatusRootPath();
        if (!m_worker.zkPathExists(root)) {
            return Collections.emptyMap();
        }
        List<String> nodeIds = m_worker.getChildrenForPath(root);
        Map<String, ServiceStatusNode> result = new LinkedHashMap<>();
        for (String nodeId : nodeIds) {
            ZNode<byte[]> data = m_worker.getDataForPath(m_layout.getStatusPath(nodeId));
            if (data.getData() == null || data.getData().length == 0) {
                continue;
            }
            try {
                result.put(nodeId, m_mapper.readValue(data.getData(), ServiceStatusNode.class));
            } catch (Exception e) {
                s_logger.warn("Cannot read the status of node {}", nodeId, e);
            }
        }
        return result;
    }
}
