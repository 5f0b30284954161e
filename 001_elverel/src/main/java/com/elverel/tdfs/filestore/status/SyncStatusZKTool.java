/*
 * Stores a GlobalSyncStatus at one ZooKeeper node through Curator, as UTF-8 text of four
 * comma-separated numbers. write turns the status into text with serialize and puts it at getPath,
 * and deserialize parses that text back. Both ends must keep the same field order: timestamp,
 * total, synced, failed.
 */
package com.elverel.tdfs.filestore.status;

import com.elverel.tdfs.common.ZkFolderPath;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.ACL;
import org.springframework.stereotype.Component;

/**
 * Keeps the sync status of the file store in the coordination service, as
 * "syncTimestamp,totalFolders,foldersSynced,foldersFailed".
 */
@Component
public class SyncStatusZKTool {

    public String getPath() {
        return ZkFolderPath.getGlobalSyncStatusPath();
    }

    public void write(GlobalSyncStatus status, CuratorFramework client, List<ACL> acl) throws Exception {
        byte[] data = serialize(status).getBytes(StandardCharsets.UTF_8);
        try {
            // Updating comes first because the node usually exists. Only when it is missing does
            // the create below run, which adds any missing parent nodes and sets the given ACL.
            client.setData().forPath(getPath(), data);
        } catch (KeeperException.NoNodeException e) {
            client.create().creatingParentsIfNeeded().withACL(acl).forPath(getPath(), data);
        }
    }

    public String serialize(GlobalSyncStatus status) {
        return status.getSyncTimestamp() + "," + status.getTotalFolders() + "," + status.getFoldersSynced() + ","
            + status.getFoldersFailed();
    }

    public GlobalSyncStatus deserialize(String serialized) {
        // The whole string and each part are trimmed, so " 5, 10, 3 , 2" parses. Text with other
        // than four parts, such as "5,10,3" or "1,2,3,", throws, and so does a part that is not a
        // number.
        String[] parts = serialized.trim().split(",");
        if (parts.length != 4) {
            throw new IllegalArgumentException("malformed sync status '" + serialized + "'");
        }
        return new GlobalSyncStatus(Long.parseLong(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
    }
}
