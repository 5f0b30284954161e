package com.elverel.tdfs.common;

import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;

/**
 * One connection of the file store to the coordination service; closing it closes the client.
 */
public class ZkConnection implements AutoCloseable {
    private final CuratorFramework m_client;
    private final ZkAuthProvider m_authProvider;

    public ZkConnection(CuratorFramework client, ZkAuthProvider authProvider) {
        m_client = client;
        m_authProvider = authProvider;
    }

    public CuratorFramework getClient() {
        return m_client;
    }

    public ZkAuthProvider getAuthProvider() {
        return m_authProvider;
    }

    /** Creates the node, and its parents, with the file store's ACL when it does not exist. */
    public void createIfNotExists(String path) throws Exception {
        try {
            m_client.create().creatingParentsIfNeeded()
                    .withACL(m_authProvider.getAclProvider().getDefaultAcl()).forPath(path);
        } catch (KeeperException.NodeExistsException e) {
            // already there
        }
    }

    public void deleteIfExists(String path) throws Exception {
        try {
            m_client.delete().deletingChildrenIfNeeded().forPath(path);
        } catch (KeeperException.NoNodeException e) {
            // already gone
        }
    }

    /** Sets the data of the node; when it is missing, creates it if asked to, else fails. */
    public void setData(String path, byte[] data, boolean createIfMissing) throws Exception {
        try {
            m_client.setData().forPath(path, data);
        } catch (KeeperException.NoNodeException e) {
            if (!createIfMissing) {
                throw e;
            }
            m_client.create().creatingParentsIfNeeded()
                    .withACL(m_authProvider.getAclProvider().getDefaultAcl()).forPath(path, data);
        }
    }

    /** The children of the node, or null when the node does not exist. */
    public List<String> getChildren(String path) throws Exception {
        try {
            return m_client.getChildren().forPath(path);
        } catch (KeeperException.NoNodeException e) {
            return null;
        }
    }

    /** Gives the node the file store's ACL when it exists. */
    public void setACLsIfExists(String path) throws Exception {
        if (m_client.checkExists().forPath(path) != null) {
            m_client.setACL().withACL(m_authProvider.getAclProvider().getDefaultAcl()).forPath(path);
        }
    }

    @Override
    public void close() {
        m_client.close();
    }
}
