/*
 * Gives ControllerService one place to read and change this node's state. A change opens a
 * ZooKeeper connection and has HostInfoProvider write the host record. A read is answered by
 * HostLocator without opening a connection here.
 */
package com.elverel.tdfs.filestore.controller;

import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.ZkConnection;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import org.apache.curator.framework.CuratorFramework;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler class to update host state of the filestore node
 */
@Component
public class FileStoreNodeStateHandler {
    private final HostLocator m_hostLocator;
    private final ZkConnectionProvider m_zkConnectionProvider;
    private final HostInfoProvider m_hostInfoProvider;

    @Autowired
    public FileStoreNodeStateHandler(HostLocator hostLocator,
                                     ZkConnectionProvider zkConnectionProvider,
                                     HostInfoProvider hostInfoProvider) {
        m_hostLocator = hostLocator;
        m_zkConnectionProvider = zkConnectionProvider;
        m_hostInfoProvider = hostInfoProvider;
    }

    /**
     * The connection is held only for the write and closed afterwards; HostInfoProvider skips the
     * write when the state already matches.
     */
    public void goToNodeState(NodeState state) throws Exception {
        try(ZkConnection zkConnection = m_zkConnectionProvider.getConnection()) {
            CuratorFramework client = zkConnection.getClient();
            m_hostInfoProvider.setNodeState(client, state);
        }
    }

    public NodeState getNodeState() throws Exception {
        return m_hostLocator.getNodeState();
    }
}
