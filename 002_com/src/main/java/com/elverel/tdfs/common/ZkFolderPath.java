package com.elverel.tdfs.common;

import com.elverel.tdfs.filestore.settings.IFileStoreSettings;
import com.elverel.tdfs.thrift.interfaces.filestore.FileStoreNodeInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The nodes of the file store in the coordination service:
 * <ul>
 * <li>/tdfs/hosts/&lt;host&gt; - each registered node, see {@link FileStoreHostInfo};
 * <li>/tdfs/totransferperhost/&lt;host&gt;/&lt;type&gt;/&lt;folder&gt; - the folders a node still has to fetch;
 * <li>/tdfs/totransferperfolder/&lt;type&gt;/&lt;folder&gt;/&lt;host&gt; - the nodes that still have to fetch a folder;
 * <li>/tdfs/transferring/&lt;host&gt;/&lt;type&gt;/&lt;folder&gt; - the folders a node is fetching;
 * <li>/tdfs/status/sync/&lt;host&gt; - how many missing folders a node still has to fetch;
 * <li>/tdfs/status/globalsync - the sync status of the file store.
 * </ul>
 */
@Component
public class ZkFolderPath {
    public static final String ROOT = "/tdfs";
    public static final String HOSTS = ROOT + "/hosts";
    public static final String TO_TRANSFER_PER_HOST = ROOT + "/totransferperhost";
    public static final String TO_TRANSFER_PER_FOLDER = ROOT + "/totransferperfolder";
    public static final String TRANSFERRING = ROOT + "/transferring";
    public static final String SYNC_STATUS = ROOT + "/status/sync";
    public static final String GLOBAL_SYNC_STATUS = ROOT + "/status/globalsync";

    private final IFileStoreSettings m_settings;

    @Autowired
    public ZkFolderPath(IFileStoreSettings settings) {
        m_settings = settings;
    }

    /** The registration of this node. */
    public String getRegistrationPath() {
        return getRegistrationPathForHost(m_settings.getFileStoreHostName());
    }

    public static String getHostsPath() {
        return HOSTS;
    }

    public static String getRegistrationPathForHost(String host) {
        return HOSTS + "/" + host;
    }

    public static String getToTransferPathForHost(String host, String fileType) {
        return TO_TRANSFER_PER_HOST + "/" + host + "/" + fileType;
    }

    public static String getToTransferPerHostPath(FolderInfo folder, FileStoreNodeInfo node) {
        return getToTransferPathForHost(node.getFileStoreHostName(), folder.getFileType()) + "/" + folder.getFolderId();
    }

    public static String getToTransferPathForFolder(FolderInfo folder) {
        return TO_TRANSFER_PER_FOLDER + "/" + folder.getFileType() + "/" + folder.getFolderId();
    }

    public static String getToTransferPerFolderPath(FolderInfo folder, FileStoreNodeInfo node) {
        return getToTransferPathForFolder(folder) + "/" + node.getFileStoreHostName();
    }

    public static String getTransferringPathForHost(String host, String fileType) {
        return TRANSFERRING + "/" + host + "/" + fileType;
    }

    public static String getTransferringPath(FolderInfo folder, FileStoreNodeInfo node) {
        return getTransferringPathForHost(node.getFileStoreHostName(), folder.getFileType()) + "/" + folder.getFolderId();
    }

    public static String getMissingFoldersSyncStatusPathForHost(String host) {
        return SYNC_STATUS + "/" + host;
    }

    public static String getGlobalSyncStatusPath() {
        return GLOBAL_SYNC_STATUS;
    }
}
