/*
 * Builds and publishes this node's host record in ZooKeeper. The record holds the hostname and
 * port from FileStoreSettings, a node state, and a timestamp from TimeService. Registration and
 * state changes both go through updateHostInfo, which writes ZooKeeper first and only then stores
 * the state in the local settings.
 */
package com.elverel.tdfs.filestore.controller;

import com.elverel.tdfs.common.FileStoreHostInfo;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.ZkFolderPath;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class HostInfoProvider {
    private final FileStoreSettings m_fileStoreSettings;
    private final HostLocator m_hostLocator;
    private final TimeService m_timeService;

    @Autowired
    public HostInfoProvider(FileStoreSettings fileStoreSettings, HostLocator hostLocator, TimeService timeService) {
        m_fileStoreSettings = fileStoreSettings;
        m_hostLocator = hostLocator;
        m_timeService = timeService;
    }

    /**
     * Skips the write when HostLocator already reports this state; otherwise a new record with a
     * fresh timestamp replaces the stored one.
     */
    public void setNodeState(CuratorFramework client, NodeState state) throws Exception {
        FileStoreHostInfo fInfo = m_hostLocator.getCurrentHostInfo();
        if (fInfo != null && fInfo.getNodeState().equals(state)) {
            /*No change required*/
            return;
        }
        FileStoreHostInfo updatedFileStoreInfo = makeInfo(m_timeService.getTimeFromZookeeper(),  state);
        updateHostInfo(client, updatedFileStoreInfo);
    }

    private void updateHostInfo(CuratorFramework client, FileStoreHostInfo updatedFileStoreInfo) throws Exception {
        updateZookeeper(client, updatedFileStoreInfo);
        // Runs after the ZooKeeper write, so a failed write leaves the local state unchanged.
        m_fileStoreSettings.setNodeState(updatedFileStoreInfo.getNodeState());
    }

    /**
     * Always rewrites the record with a new timestamp. It keeps the known state, or uses ReadWrite
     * when HostLocator has no record for this host.
     */
    public void registerThisHost(CuratorFramework client) throws Exception {
        FileStoreHostInfo existingHostInfo = m_hostLocator.getCurrentHostInfo();
        NodeState nodeState = NodeState.ReadWrite;
        if(existingHostInfo != null) { nodeState = existingHostInfo.getNodeState(); }
        FileStoreHostInfo updatedFileStoreInfo = makeInfo(m_timeService.getTimeFromZookeeper(), nodeState);
        updateHostInfo(client, updatedFileStoreInfo);
    }

    /**
     * On first registration, creates the persistent node along with any missing parents. If the
     * node already exists, the NodeExistsException turns the call into an overwrite of its data.
     */
    public void updateZookeeper(CuratorFramework client, FileStoreHostInfo info) throws Exception {
        byte[] serializedNodeInfo = info.toByteArray();
        String path = ZkFolderPath.getRegistrationPathForHost(m_fileStoreSettings.getFileStoreHostName());
        try {
            client.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(path, serializedNodeInfo);
        } catch (KeeperException.NodeExistsException ex) {
            client.setData().forPath(path, serializedNodeInfo);
        }
    }

    public FileStoreHostInfo makeInfo(long timestamp, NodeState state) {
        FileStoreHostInfo fInfo;
        fInfo = new FileStoreHostInfo();
        fInfo.setHostName(m_fileStoreSettings.getFileStoreHostName());
        fInfo.setPort(m_fileStoreSettings.getFileStorePort());
        fInfo.setNodeState(state);
        fInfo.setUpdatedTimestamp(timestamp);
        return fInfo;
    }
}
