package com.elverel.tdfs.client;

import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.FolderList;
import com.elverel.tdfs.common.FolderListHelper;
import com.elverel.tdfs.common.FolderOperation;
import com.elverel.tdfs.common.ListType;
import com.elverel.tdfs.filestore.settings.IFileStoreSettings;
import com.elverel.tdfs.thrift.interfaces.filestore.FileInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.RemoteFileChunk;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TConfiguration;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The client of the file store (TDFS) for the applications of a node. Folders are uploaded to and
 * downloaded from the file store node of this host, in chunks; the file store nodes copy them
 * between each other. The lists of folders to fetch, delete or reconcile are uploaded as folder
 * list files of the "someValidFolderIds" type, which every node processes.
 */
@Component
public class FileStoreService {
    /** The file type of uploaded folder lists. */
    public static final String FOLDER_LIST_FILE_TYPE = "someValidFolderIds";
    private static final int CHUNK_SIZE = 4 * 1024 * 1024;
    private static final int TIMEOUT_MS = 60000;

    private final IFileStoreSettings m_settings;

    @Autowired
    public FileStoreService(IAppConfig app) {
        this(new FileStoreSettings(app));
    }

    public FileStoreService(IFileStoreSettings settings) {
        m_settings = settings;
    }

    private interface Call<T> {
        T run(FileTransferManagerService.Client client) throws Exception;
    }

    private <T> T call(String host, Call<T> call) throws Exception {
        TTransport transport = new TSocket(new TConfiguration(), host, m_settings.getFileStorePort(), TIMEOUT_MS);
        try {
            transport.open();
            return call.run(new FileTransferManagerService.Client(new TBinaryProtocol(transport)));
        } finally {
            transport.close();
        }
    }

    private <T> T callLocal(Call<T> call) throws Exception {
        return call(m_settings.getFileStoreHostName(), call);
    }

    /** Stores the folder; its name is the folder id. */
    public void uploadFolder(String folderPath, String fileType) throws Exception {
        Path folder = new File(folderPath).toPath();
        Preconditions.checkArgument(Files.isDirectory(folder), "%s is not a folder", folderPath);
        FolderInfo folderInfo = new FolderInfo(fileType, folder.getFileName().toString());
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        callLocal(client -> {
            for (Path file : files) {
                FileInfo fileInfo = new FileInfo(folderInfo, folder.relativize(file).toString().replace('\\', '/'));
                sendFile(client, fileInfo, file);
            }
            client.finishTransferringFolder(folderInfo, true);
            return null;
        });
    }

    private static void sendFile(FileTransferManagerService.Client client, FileInfo fileInfo, Path file) throws Exception {
        byte[] buffer = new byte[CHUNK_SIZE];
        long location = 0;
        long size = Files.size(file);
        try (InputStream in = Files.newInputStream(file)) {
            do {
                int read = Math.max(0, in.readNBytes(buffer, 0, buffer.length));
                RemoteFileChunk chunk = new RemoteFileChunk(fileInfo, location, ByteBuffer.wrap(buffer, 0, read),
                                                            read, size - location - read);
                client.sendFileChunk(chunk);
                location += read;
            } while (location < size);
        }
    }

    /**
     * Writes the folder, under its id, into destParent.
     *
     * @throws FileNotFoundException when the file store does not hold the folder
     */
    public void downloadFolder(String folderId, String fileType, File destParent, IFileStoreOperationCallback progress)
        throws Exception {
        FolderInfo folderInfo = new FolderInfo(fileType, folderId);
        callLocal(client -> {
            if (client.getLocalFolderPath(folderInfo).isEmpty()) {
                throw new FileNotFoundException(fileType + "/" + folderId);
            }
            File destFolder = new File(destParent, folderId);
            for (FileInfo fileInfo : client.getFolderManifest(folderInfo)) {
                File dest = new File(destFolder, fileInfo.getFilePath());
                Preconditions.checkState(dest.toPath().normalize().startsWith(destFolder.toPath().normalize()),
                                         "file %s is outside its folder", fileInfo.getFilePath());
                FileUtils.forceMkdirParent(dest);
                receiveFile(client, fileInfo, dest, progress);
            }
            return null;
        });
    }

    private static void receiveFile(FileTransferManagerService.Client client, FileInfo fileInfo, File dest,
                                    IFileStoreOperationCallback progress) throws Exception {
        long location = 0;
        try (OutputStream out = Files.newOutputStream(dest.toPath())) {
            while (true) {
                if (progress != null) {
                    progress.reportProgress(fileInfo.getFilePath(), location);
                }
                RemoteFileChunk chunk = client.receiveFileChunkFromServer(fileInfo, location, CHUNK_SIZE);
                if (chunk.getBytesInBuffer() > 0) {
                    out.write(chunk.getDataBuffer(), 0, chunk.getBytesInBuffer());
                    location += chunk.getBytesInBuffer();
                }
                if (chunk.getBytesLeft() <= 0 || chunk.getBytesInBuffer() <= 0) {
                    break;
                }
            }
        }
    }

    /** The file store's clock, in milliseconds since the epoch. */
    public long getFileStoreTimestamp() throws Exception {
        return callLocal(FileTransferManagerService.Client::getFileStoreTimestamp);
    }

    /** Asks the nodes to fetch the folders; a FULL list names every folder of the type. */
    public void uploadFileWithFolderIdsToFetch(List<String> folderIds, String fileType, long startTime, ListType listType)
        throws Exception {
        FolderList list = new FolderList(fileType, listType, startTime);
        list.getFolderNames().addAll(folderIds);
        uploadFolderList(list);
    }

    public void uploadFileWithFolderIdsToFetch(List<String> folderIds, String fileType, long startTime) throws Exception {
        uploadFileWithFolderIdsToFetch(folderIds, fileType, startTime, ListType.PARTIAL);
    }

    /** Asks the nodes to delete the folders. */
    public void uploadFileWithFolderIdsToDelete(List<String> folderIds, String fileType, long startTime) throws Exception {
        FolderList list = new FolderList(fileType, ListType.PARTIAL, startTime);
        folderIds.forEach(id -> list.getFolderOperations().add(new FolderOperation(FolderOperation.Type.Delete, id)));
        uploadFolderList(list);
    }

    /** Tells the nodes every folder of the type that the external source (the repository) holds. */
    public void uploadFileToReconcileWithExternalSource(List<String> folderIds, String fileType, long startTime)
        throws Exception {
        uploadFileWithFolderIdsToFetch(folderIds, fileType, startTime, ListType.FULL);
    }

    private void uploadFolderList(FolderList list) throws Exception {
        Path temp = Files.createTempDirectory("tdfs-list-");
        try {
            Path folder = Files.createDirectory(temp.resolve(UUID.randomUUID().toString()));
            FolderListHelper.writeFolderList(list, folder.resolve("folders.txt"));
            uploadFolder(folder.toString(), FOLDER_LIST_FILE_TYPE);
        } finally {
            FileUtils.deleteQuietly(temp.toFile());
        }
    }

    /** Has the node on the host fetch the folders it lacks; returns the number that failed. */
    public int forceSync(List<String> folderIds, String fileType, String host) throws Exception {
        return call(host, client -> client.forceSync(folderIds, fileType));
    }

    /** Has the node on the host hold off reaping folders for the time. */
    public void holdOffReapForNSeconds(String host, int seconds) throws Exception {
        call(host, client -> {
            client.holdOffReaps(seconds);
            return null;
        });
    }
}
