package com.elverel.tabadmin.topology;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.state.VersionInfo;
import com.elverel.tabadmin.storage.IVersionedStorage;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.storage.exceptions.BadVersionException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cluster's topology versions as stored: each version holds one record per node (the node's
 * requested services), and the topology root holds the version record (which version is
 * requested, which number comes next).
 */
public class TopologyStore implements AutoCloseable {
    private static final Logger s_logger = LoggerFactory.getLogger(TopologyStore.class);
    static final String LOCK_NAME = "topology";
    private static final int VERSION_INFO_ATTEMPTS = 10;

    private final IVersionedStorage m_storage;
    private final TabadminZNodeLayout m_layout;
    private final ObjectMapper m_mapper;

    public TopologyStore(IVersionedStorage storage, TabadminZNodeLayout layout, ObjectMapper mapper) {
        m_storage = storage;
        m_layout = layout;
        m_mapper = mapper;
    }

    /** The configuration is not needed by the store; this form fits the agent's Spring setup. */
    public TopologyStore(IVersionedStorage storage, TabadminZNodeLayout layout, ObjectMapper mapper,
                         IConfiguration configuration) {
        this(storage, layout, mapper);
    }

    /** The topology of the version; empty when no node record is stored under it. */
    public Optional<VersionedTopology> getTopology(String version) throws Exception {
        String path = m_layout.getTopologyPath(version);
        List<String> nodeIds = m_storage.getChildren(path);
        if (nodeIds.isEmpty()) {
            return Optional.empty();
        }
        Map<String, Versioned<ClusterNode>> nodes = new LinkedHashMap<>();
        for (String nodeId : nodeIds) {
            Optional<Versioned<byte[]>> record = m_storage.read(m_layout.getTopologyNodePath(version, nodeId));
            if (record.isPresent() && record.get().getObject() != null) {
                nodes.put(nodeId, new Versioned<>(m_mapper.readValue(record.get().getObject(), ClusterNode.class),
                    record.get().getVersion()));
            }
        }
        return Optional.of(new VersionedTopology(version, nodes));
    }

    /**
     * Stores every node record of the topology under its version, each written only while it
     * still has the version it was read at (records read as new, or read from another topology
     * version and not yet stored under this one, are created).
     *
     * @throws IllegalStateException when a node record changed since it was read
     */
    public void setTopology(VersionedTopology topology) {
        try {
            m_storage.withLock(LOCK_NAME, () -> {
                for (Map.Entry<String, Versioned<ClusterNode>> node : topology.getClusterNodes().entrySet()) {
                    String path = m_layout.getTopologyNodePath(topology.getName(), node.getKey());
                    m_storage.write(path, m_mapper.writeValueAsBytes(node.getValue().getObject()),
                        m_storage.read(path).isPresent() ? node.getValue().getVersion() : Versioned.NEW);
                }
                return null;
            });
            s_logger.info("Stored topology version {}.", topology.getName());
        } catch (BadVersionException e) {
            throw new IllegalStateException("Topology " + topology.getName() + " changed while it was being stored", e);
        } catch (Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    /** The version record; the initial one when none is stored. */
    public VersionInfo getVersionInfo() throws Exception {
        Optional<Versioned<byte[]>> record = m_storage.read(m_layout.getTopologyRootPath());
        return record.isPresent() && record.get().getObject() != null && record.get().getObject().length > 0
            ? m_mapper.readValue(record.get().getObject(), VersionInfo.class)
            : new VersionInfo();
    }

    /**
     * Replaces the version record with what the update makes of it, retrying when another writer
     * changed it in between. A missing record starts from the initial one.
     */
    public void updateVersionInfoAtomically(UnaryOperator<VersionInfo> update) throws Exception {
        String path = m_layout.getTopologyRootPath();
        for (int attempt = 1; ; attempt++) {
            Optional<Versioned<byte[]>> record = m_storage.read(path);
            VersionInfo current = record.isPresent() && record.get().getObject() != null && record.get().getObject().length > 0
                ? m_mapper.readValue(record.get().getObject(), VersionInfo.class)
                : new VersionInfo();
            int version = record.map(Versioned::getVersion).orElse(Versioned.NEW);
            try {
                m_storage.write(path, m_mapper.writeValueAsBytes(update.apply(current)), version);
                return;
            } catch (BadVersionException e) {
                if (attempt >= VERSION_INFO_ATTEMPTS) {
                    throw e;
                }
                s_logger.debug("Topology version record changed meanwhile; trying again.");
            }
        }
    }

    /** The store holds no resources of its own; the storage is closed by whoever opened it. */
    @Override
    public void close() {
    }
}
