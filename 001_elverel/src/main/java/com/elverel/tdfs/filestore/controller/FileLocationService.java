/*
 * Reads and writes the controller's folder-transfer bookkeeping in ZooKeeper on behalf of a
 * calling filestore host. Status reports are routed to FolderStatusChangeHandler. The queries list
 * the folders queued for a host and rank the active hosts it should copy each folder from. That
 * ranking uses HostLocator's host list and the per-folder to-transfer children. Every public
 * method opens its own connection through ZkConnectionProvider and closes it before returning.
 */
package com.elverel.tdfs.filestore.controller;

import com.elverel.tdfs.common.FileStoreHostInfo;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.ZkConnection;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.common.ZkFolderPath;
import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderStatus;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderTransferInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Tracks folder transfer status and folder locations in zookeeper
 */
@Component
public class FileLocationService {
    private final FileStoreSettings m_fileStoreSettings;
    private final HostLocator m_hostLocator;
    private final FolderStatusChangeHandler m_folderStatusChangeHandler;
    private final ZkConnectionProvider m_zkConnectionProvider;

    @Autowired
    public FileLocationService(
            FileStoreSettings fileStoreSettings,
            HostLocator hostLocator,
            FolderStatusChangeHandler folderStatusChangeHandler,
            ZkConnectionProvider zkConnectionProvider) {
        m_fileStoreSettings = fileStoreSettings;
        m_hostLocator = hostLocator;
        m_folderStatusChangeHandler = folderStatusChangeHandler;
        m_zkConnectionProvider = zkConnectionProvider;
    }

    /**
     * Lists the children of the caller's to-transfer node for the given file type and treats each
     * child name as a folder. Each folder is paired with the ranked source hosts from
     * computeFileStoresToGetFolderFrom. A missing to-transfer node yields an empty list rather
     * than an error.
     */
    public List<FolderTransferInfo> getFoldersToTransfer(String fileType, FileStoreNodeInfo callingHost) throws Throwable {
        List<FolderTransferInfo> folderList = new ArrayList<>();
        try(ZkConnection zkConnection = m_zkConnectionProvider.getConnection()) {
            CuratorFramework client = zkConnection.getClient();
            List<String> foldersToTransfer = null;
            try {
                foldersToTransfer = client.getChildren().forPath(
                        ZkFolderPath.getToTransferPathForHost(callingHost.getFileStoreHostName(), fileType));
            } catch (KeeperException.NoNodeException ex) {
                /*No folder to process*/
            }
            if (foldersToTransfer != null) {
                // The cap bounds the index, not the number of results, so a skipped folder still
                // uses a slot. For example, with a cap of 3, five queued folders and a
                // NoNodeException on the second, two entries are returned.
                for (int i = 0; i < foldersToTransfer.size() && i < m_fileStoreSettings.getMaxEntriesInFilesToFetch(); i++) {
                    // A NoNodeException while resolving one folder drops only that folder; any
                    // other exception ends the whole call.
                    try {
                        FolderInfo folderToGet = new FolderInfo(fileType, foldersToTransfer.get(i));
                        List<FileStoreNodeInfo> hostsWithFolder = computeFileStoresToGetFolderFrom(zkConnection, folderToGet, callingHost);
                        if (hostsWithFolder != null) {
                            folderList.add(new FolderTransferInfo(folderToGet, hostsWithFolder));
                        }
                    } catch (KeeperException.NoNodeException ex) {
                        /*Try to continue*/
                    }
                }
            }
        }
        return folderList;
    }

    /**
     * Maps each reported status to a FolderStatusChangeHandler call. CreatedOnHost passes true, so
     * the reporting host is not queued for its own folder; CreatedInSystem passes false, so every
     * read-write host is queued. Stable, Deleted and FailedTransfer all clear the caller's
     * markers. A status with no matching case is ignored, and a null status throws
     * NullPointerException from the switch.
     */
    public void changeFolderStatus(FolderInfo folderInfo, FolderStatus status, FileStoreNodeInfo callingHost) throws Throwable {
        switch (status) {
            case CreatedOnHost:
                m_folderStatusChangeHandler.changeStatusToCreated(folderInfo, callingHost, true);
                break;
            case CreatedInSystem:
                m_folderStatusChangeHandler.changeStatusToCreated(folderInfo, callingHost, false);
                break;
            case Stable:
                m_folderStatusChangeHandler.changeStatusToStable(folderInfo, callingHost);
                break;
            case Deleted:
                m_folderStatusChangeHandler.updateStatusToDeleted(folderInfo, callingHost);
                break;
            case Transferring:
                m_folderStatusChangeHandler.updateStatusToTransferring(folderInfo, callingHost);
                break;
            case FailedTransfer:
                m_folderStatusChangeHandler.updateForFailedTransfer(folderInfo, callingHost);
                break;
        }
    }

    /**
     * Stores the count as four big-endian bytes, ByteBuffer's default order, so 300 becomes 00 00
     * 01 2C. The node is created first so that setData has a target on the host's first report.
     */
    public void updateMissingFoldersStatusCount(int count, FileStoreNodeInfo callingHost) throws Throwable {
        try(ZkConnection zkConnection = m_zkConnectionProvider.getConnection()) {
            String statusPath = ZkFolderPath.getMissingFoldersSyncStatusPathForHost(callingHost.getFileStoreHostName());
            zkConnection.createIfNotExists(statusPath);
            zkConnection.setData(statusPath, ByteBuffer.allocate(Integer.BYTES).putInt(count).array(), true);
        }
    }

    public List<FileStoreNodeInfo> getNodesToGetFolderFrom(FolderInfo folderInfo, FileStoreNodeInfo callingHost) throws Exception {
        try(ZkConnection zkConnection = m_zkConnectionProvider.getConnection()) {
            return computeFileStoresToGetFolderFrom(zkConnection, folderInfo, callingHost);
        }
    }

    /**
     * Orders candidate sources for the caller. Active hosts absent from the folder's to-transfer
     * children come first, then active hosts still listed there, so hosts not waiting for the
     * folder are tried before those that are. The caller is never included. Example: active hosts
     * A, B, C, caller A and children [C] give [B, C]. With no children list, every active host but
     * A is returned in host-list order.
     */
    private List<FileStoreNodeInfo> computeFileStoresToGetFolderFrom(ZkConnection zkConnection, FolderInfo folderInfo, FileStoreNodeInfo callingHost) throws Exception {
        String perFolderToTransferPath = ZkFolderPath.getToTransferPathForFolder(folderInfo);
        List<FileStoreHostInfo> activeHosts = m_hostLocator.getHostList();
        List<FileStoreNodeInfo> hostsToGetFolderFrom = new ArrayList<>(activeHosts.size());
        List<String> hostsStillNeedingFolder = zkConnection.getChildren(perFolderToTransferPath);
        if (activeHosts != null) {
            if (hostsStillNeedingFolder != null) {
                // Only the keys are used, as a set. Matching here is exact, while the caller
                // exclusion below ignores case.
                Map<String, Boolean> needyHostsLookup = new HashMap<String, Boolean>(hostsStillNeedingFolder.size());
                for (String host : hostsStillNeedingFolder) {
                    needyHostsLookup.put(host, true);
                }
                for (FileStoreHostInfo fs : activeHosts) {
                    if (!needyHostsLookup.containsKey(fs.getHostName()) && !fs.getHostName().equalsIgnoreCase(callingHost.getFileStoreHostName())) {
                        hostsToGetFolderFrom.add(fs.getFileStoreNodeInfo());
                    }
                }
                for (FileStoreHostInfo fs : activeHosts) {
                    if (needyHostsLookup.containsKey(fs.getHostName()) && !fs.getHostName().equalsIgnoreCase(callingHost.getFileStoreHostName())) {
                        hostsToGetFolderFrom.add(fs.getFileStoreNodeInfo());
                    }
                }
            } else {
                for (FileStoreHostInfo host : activeHosts) {
                    if (!host.getHostName().equalsIgnoreCase(callingHost.getFileStoreHostName())) {
                        hostsToGetFolderFrom.add(host.getFileStoreNodeInfo());
                    }
                }
            }
        }
        return hostsToGetFolderFrom;
    }
}
