/*
 * Keeps three ZooKeeper markers per folder and host: a per-host to-transfer entry, a per-folder
 * to-transfer entry and a transferring entry. A creation report queues the folder on every
 * read-write host, optionally excluding the reporter. A transferring report sets the reporter's
 * transferring marker. Stable, failed and deleted reports all remove the reporter's three markers
 * in the same way. Each method opens and closes its own connection.
 */
package com.elverel.tdfs.filestore.controller;

import com.elverel.tdfs.common.FileStoreHostInfo;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.ZkConnection;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.common.ZkFolderPath;
import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler class to update folder status in zookeeper
 */
@Component
public class FolderStatusChangeHandler {
    private final HostLocator m_hostLocator;
    private final ZkConnectionProvider m_zkConnectionProvider;

    @Autowired
    public FolderStatusChangeHandler(HostLocator hostLocator, ZkConnectionProvider zkConnectionProvider) {
        m_hostLocator = hostLocator;
        m_zkConnectionProvider = zkConnectionProvider;
    }

    /**
     * Deletes the transferring marker first, then the per-folder entry, then the per-host entry
     * that getFoldersToTransfer enumerates. Using deleteIfExists lets repeated or out-of-order
     * reports pass without error. A failure part way through leaves the later markers in place.
     */
    private void forgetFolderStatus(FolderInfo folderToProcess, FileStoreNodeInfo callingHost) throws Throwable {
        try (ZkConnection zkConnection = m_zkConnectionProvider.getConnection()) {
            String perHostToTransferPath = ZkFolderPath.getToTransferPerHostPath(folderToProcess, callingHost);
            String perFolderToTransferPath = ZkFolderPath.getToTransferPerFolderPath(folderToProcess, callingHost);
            String folderTransferringPath = ZkFolderPath.getTransferringPath(folderToProcess, callingHost);
            zkConnection.deleteIfExists(folderTransferringPath);
            zkConnection.deleteIfExists(perFolderToTransferPath);
            zkConnection.deleteIfExists(perHostToTransferPath);
        }
    }

    /**
     * For each read-write host, creates both to-transfer markers and removes any transferring
     * marker, so a host that was mid-transfer is queued afresh. With hosts A, B, C and caller A,
     * createdOnLocalhost true queues B and C, while false queues all three.
     */
    public void changeStatusToCreated(FolderInfo folderToProcess, FileStoreNodeInfo callingHost, boolean createdOnLocalhost) throws Throwable {
        try (ZkConnection zkConnection = m_zkConnectionProvider.getConnection()) {
            List<FileStoreHostInfo> fileStoreHosts = m_hostLocator.getReadWriteHostList();
            for (FileStoreHostInfo fsInfo : fileStoreHosts) {
                // compareTo is an exact, case-sensitive match of host names.
                if (!createdOnLocalhost || fsInfo.getHostName().compareTo(callingHost.getFileStoreHostName()) != 0) {
                    String perHostToTransferPath = ZkFolderPath.getToTransferPerHostPath(folderToProcess, fsInfo.getFileStoreNodeInfo());
                    String perFolderToTransferPath = ZkFolderPath.getToTransferPerFolderPath(folderToProcess, fsInfo.getFileStoreNodeInfo());
                    String folderTransferringPath = ZkFolderPath.getTransferringPath(folderToProcess, fsInfo.getFileStoreNodeInfo());
                    zkConnection.createIfNotExists(perHostToTransferPath);
                    zkConnection.createIfNotExists(perFolderToTransferPath);
                    zkConnection.deleteIfExists(folderTransferringPath);
                }
            }
        }
    }
    public void changeStatusToStable(FolderInfo folderToProcess, FileStoreNodeInfo callingHost) throws Throwable {
        forgetFolderStatus(folderToProcess, callingHost);
    }

    /**
     * Only the caller's transferring marker is created; its to-transfer entries stay until a later
     * stable, failed or deleted report.
     */
    public void updateStatusToTransferring(FolderInfo folderToProcess, FileStoreNodeInfo callingHost) throws Throwable {
        try (ZkConnection zkConnection = m_zkConnectionProvider.getConnection()) {
            String folderTransferringPath = ZkFolderPath.getTransferringPath(folderToProcess, callingHost);
            zkConnection.createIfNotExists(folderTransferringPath);
        }
    }

    public void updateForFailedTransfer(FolderInfo folderToProcess, FileStoreNodeInfo callingHost) throws Throwable {
        forgetFolderStatus(folderToProcess, callingHost);
    }

    public void updateStatusToDeleted(FolderInfo folderToProcess, FileStoreNodeInfo callingHost) throws Throwable {
        forgetFolderStatus(folderToProcess, callingHost);
    }
}
