package com.elverel.tdfs.common;

import com.elverel.tdfs.filestore.settings.IFileStoreSettings;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Finds the nodes of the file store from their registrations in the coordination service. The
 * list of nodes is kept for a while (the transfer report interval) or until reset; this node's
 * own registration is always read fresh.
 */
@Component
public class HostLocator {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(HostLocator.class);

    private final IFileStoreSettings m_settings;
    private final ZkConnectionProvider m_zkConnectionProvider;
    private final ZkFolderPath m_zkFolderPath;
    private List<FileStoreHostInfo> m_hosts;
    private long m_hostsReadAt;

    @Autowired
    public HostLocator(IFileStoreSettings settings, ZkConnectionProvider zkConnectionProvider, ZkFolderPath zkFolderPath) {
        m_settings = settings;
        m_zkConnectionProvider = zkConnectionProvider;
        m_zkFolderPath = zkFolderPath;
    }

    /** Every registered node. */
    public synchronized List<FileStoreHostInfo> getHostList() throws Exception {
        long now = System.currentTimeMillis();
        if (m_hosts == null || now - m_hostsReadAt > m_settings.getFileTransferReportIntervalMilliSeconds()) {
            m_hosts = Collections.unmodifiableList(readHosts());
            m_hostsReadAt = now;
        }
        return m_hosts;
    }

    /** The registered nodes that accept writes. */
    public List<FileStoreHostInfo> getReadWriteHostList() throws Exception {
        return getHostList().stream()
                            .filter(host -> host.getNodeState() == NodeState.ReadWrite)
                            .collect(Collectors.toList());
    }

    /** Forgets the kept list, so the next call reads the registrations again. */
    public synchronized void resetHostList() {
        m_hosts = null;
    }

    /** This node's registration, or null when it is not registered. */
    public FileStoreHostInfo getCurrentHostInfo() throws Exception {
        try (ZkConnection connection = m_zkConnectionProvider.getConnection()) {
            return readHost(connection.getClient(), m_zkFolderPath.getRegistrationPath());
        }
    }

    /** This node's state, or null when it is not registered. */
    public NodeState getNodeState() throws Exception {
        FileStoreHostInfo info = getCurrentHostInfo();
        return info != null ? info.getNodeState() : null;
    }

    /** Whether this node is in one of the read-only (decommission) states. */
    public boolean isHostReadOnly() throws Exception {
        NodeState state = getNodeState();
        return state != null && state != NodeState.ReadWrite;
    }

    private List<FileStoreHostInfo> readHosts() throws Exception {
        List<FileStoreHostInfo> hosts = new ArrayList<>();
        try (ZkConnection connection = m_zkConnectionProvider.getConnection()) {
            List<String> names = connection.getChildren(ZkFolderPath.getHostsPath());
            if (names != null) {
                for (String name : names) {
                    FileStoreHostInfo info = readHost(connection.getClient(), ZkFolderPath.getRegistrationPathForHost(name));
                    if (info != null) {
                        hosts.add(info);
                    }
                }
            }
        }
        return hosts;
    }

    private static FileStoreHostInfo readHost(CuratorFramework client, String path) throws Exception {
        try {
            byte[] data = client.getData().forPath(path);
            return data == null || data.length == 0 ? null : FileStoreHostInfo.fromByteArray(data);
        } catch (KeeperException.NoNodeException e) {
            return null;
        } catch (IllegalArgumentException e) {
            S_LOGGER.warn("Ignoring malformed file store registration at {}", path, e);
            return null;
        }
    }
}
