/*
 * Connects this filestore node to the ZooKeeper-based controller. It registers the node's host
 * record and applies ACLs to the shared /tdfs paths, retrying a bounded number of times.
 * Everything else is forwarded: folder-status reports and transfer queries go to
 * FileLocationService, and node-state changes go to FileStoreNodeStateHandler. No connection or
 * state is kept here between calls, because each forwarded call opens its own connection
 * downstream.
 */
package com.elverel.tdfs.filestore.controller;

import com.elverel.tdfs.common.ZkConnection;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderStatus;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderTransferInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service running on filestore to handle operations with controller
 */
@Component
public final class ControllerService {
    /**
     * Number of failed attempts after which registerFileStoreHost gives up; with the checks below
     * this allows at most five attempts in total.
     */
    private final static int MAX_REGISTRATION_RETRIES = 5;
    /**
     * Used both as the first wait and as the step added after each failure, so the waits grow
     * linearly: 5 s, 10 s, 15 s, 20 s, 25 s.
     */
    private final static int REGISTRATION_WAIT_INTERVAL_INCREMENT_MS = 5000;
    private static Logger s_logger = Logger.getLogger(ControllerService.class);
    private final ZkConnectionProvider m_zkConnectionProvider;
    private final HostInfoProvider m_hostInfoProvider;
    private final FileLocationService m_fileLocationService;
    private final FileStoreNodeStateHandler m_fileStoreNodeStateHandler;

    @Autowired
    public ControllerService(ZkConnectionProvider zkConnectionProvider, HostInfoProvider hostInfoProvider,
            FileLocationService fileLocationService, FileStoreNodeStateHandler fileStoreNodeStateHandler) {
        m_zkConnectionProvider = zkConnectionProvider;
        m_hostInfoProvider = hostInfoProvider;
        m_fileLocationService = fileLocationService;
        m_fileStoreNodeStateHandler = fileStoreNodeStateHandler;
    }

    /**
     * Returns true as soon as one attempt both writes the host record and sets the ACLs. An
     * exception from either step counts as a failed attempt, and the next attempt repeats the
     * registration as well. After five failures it returns false, having slept 5+10+15+20+25 = 75
     * s in total, because the sleep also follows the last failure. An InterruptedException from
     * the sleep is passed to the caller rather than retried.
     */
    public boolean registerFileStoreHost() throws InterruptedException {
        int retries = 0;
        // wait first before retrying registration.
        // Later if still no luck, retry every REGISTRATION_WAIT_INTERVAL_INCREMENT_MS increment by REGISTRATION_WAIT_INTERVAL_INCREMENT_MS interval
        int waitTime = REGISTRATION_WAIT_INTERVAL_INCREMENT_MS;
        s_logger.info("Registering filestore node with zookeeper...");
        while (true) {
            // Each attempt uses a fresh connection, which try-with-resources closes whether the
            // attempt succeeds or throws.
            try(ZkConnection zkConnection = m_zkConnectionProvider.getConnection()) {
                m_hostInfoProvider.registerThisHost(zkConnection.getClient());
                setACLs(zkConnection);
                s_logger.info("Registered filestore node with zookeeper.");
                return true;
            } catch (Exception ex) {
                if (retries < MAX_REGISTRATION_RETRIES) {
                    s_logger.warn("Could not register filestore node with zookeeper. Retrying.", ex);
                }
                else {
                    s_logger.fatal("Could not register filestore node with zookeeper. Giving up.", ex);
                }
                ++retries;
                Thread.sleep(waitTime);
                waitTime += REGISTRATION_WAIT_INTERVAL_INCREMENT_MS;
            }
            if (retries >= MAX_REGISTRATION_RETRIES) {
                break;
            }
        }
        return false;
    }

    /**
     * Applies setACLsIfExists to the /tdfs root first and then to each of its bookkeeping
     * subtrees, with /tdfs/status before /tdfs/status/sync. An exception skips the remaining paths
     * and makes the whole registration attempt fail and retry, host record included.
     */
    private void setACLs(ZkConnection zkConnection) throws Exception {
        zkConnection.setACLsIfExists("/tdfs");
        zkConnection.setACLsIfExists("/tdfs/totransferperhost");
        zkConnection.setACLsIfExists("/tdfs/totransferperfolder");
        zkConnection.setACLsIfExists("/tdfs/transferring");
        zkConnection.setACLsIfExists("/tdfs/status");
        zkConnection.setACLsIfExists("/tdfs/status/sync");
        zkConnection.setACLsIfExists("/tdfs/hosts");
    }

    public void reportFolderStatus(FolderInfo folderInfo, FolderStatus status, FileStoreNodeInfo fileStoreNodeInfo) throws Throwable {
        m_fileLocationService.changeFolderStatus(folderInfo, status, fileStoreNodeInfo);
    }

    public void reportMissingFoldersSyncRemaining(int remainingCount, FileStoreNodeInfo fileStoreNodeInfo) throws Throwable {
        m_fileLocationService.updateMissingFoldersStatusCount(remainingCount, fileStoreNodeInfo);
    }

    /**
     * The arguments are swapped when forwarding: FileLocationService takes the file type first.
     */
    public List<FolderTransferInfo> getFoldersToFetch(FileStoreNodeInfo fileStoreNodeInfo, String fileType) throws Throwable {
        return m_fileLocationService.getFoldersToTransfer(fileType, fileStoreNodeInfo);
    }

    public List<FileStoreNodeInfo> getNodesToFetchFolderFrom(FileStoreNodeInfo fileStoreNodeInfo, FolderInfo folderInfo) throws Exception {
        return m_fileLocationService.getNodesToGetFolderFrom(folderInfo, fileStoreNodeInfo);
    }

    public NodeState getFileStoreState() throws Exception {
        return m_fileStoreNodeStateHandler.getNodeState();
    }

    public void setFileStoreState(NodeState state) throws Exception { m_fileStoreNodeStateHandler.goToNodeState(state); }
}
