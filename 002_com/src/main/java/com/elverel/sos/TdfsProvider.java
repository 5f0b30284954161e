/*
 * Stores each item as a folder, named by the item's id, in the cluster file store through
 * FileStoreService. A single-file item is placed inside a marker subfolder of that folder, which
 * lets a later download tell a file item from a folder item. Every read downloads the whole item
 * folder into a fresh temporary directory, works on that copy, and deletes the directory in a
 * finally block. Deletion does not remove anything directly: the id is sent in a to-delete list.
 * Checked exceptions from the client are rethrown unchecked through Guava's Throwables.propagate.
 */
package com.elverel.sos;

import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.ListResultV2;
import com.elverel.sos.interfaces.PathVisitResult;
import com.elverel.tdfs.client.FileStoreService;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps items in the cluster file store (TDFS). Each item is a file store folder named by its id
 * under a file store type named like the item's type; a file item is the single file of its
 * folder. The file store keeps its own index, so listing and creation times are not available
 * here: the file store is kept in line through the to-fetch, to-delete and to-reconcile lists
 * sent by {@link TdfsRefresher}.
 */
@Component
public class TdfsProvider extends AbstractProviderV2 {
    /**
     * Provider name passed to the base class by the autowired constructor.
     */
    public static final String NAME = "tdfs";

    /**
     * Subfolder that holds a file item inside its item folder. onUpload writes it and onDownload
     * looks for it, so both must use this same value.
     */
    private static final String FILE_MARKER = ".file";

    /**
     * The only way this provider reaches the file store; the constructor rejects null, so every
     * method can use it without a check.
     */
    private final FileStoreService m_client;

    @Autowired
    public TdfsProvider(final FileStoreService client) {
        this(NAME, client);
    }

    public TdfsProvider(final String name, final FileStoreService client) {
        super(name);
        // A null client fails here with an IllegalArgumentException, not later at the first call.
        Preconditions.checkArgument(client != null, "client is null");
        m_client = client;
    }

    /**
     * This method and the two below each read the file store's current timestamp with its own
     * client call just before uploading the list. run turns any checked exception into an
     * unchecked one.
     */
    public void sendToFetchFolderIds(final String type, final List<String> ids) {
        run(() -> m_client.uploadFileWithFolderIdsToFetch(ids, type, m_client.getFileStoreTimestamp()));
    }

    public void sendToDeleteFolderIds(final String type, final List<String> ids) {
        run(() -> m_client.uploadFileWithFolderIdsToDelete(ids, type, m_client.getFileStoreTimestamp()));
    }

    public void sendToReconcileWithExternalSource(final String type, final List<String> ids) {
        run(() -> m_client.uploadFileToReconcileWithExternalSource(ids, type, m_client.getFileStoreTimestamp()));
    }

    /** Has the file store copy the items to the host; returns the number that failed. */
    public int forceSync(final String type, final List<String> ids, final String host) {
        // Guava's propagate rethrows a RuntimeException or Error as it is and wraps any checked
        // exception in a RuntimeException.
        try {
            return m_client.forceSync(ids, type, host);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    @Override
    protected Date onGetCreatedAt(final ISosSiteContext siteContext, final String type, final String id) {
        Path temp = null;
        try {
            temp = Files.createTempDirectory("tdfs-");
            return download(type, id, temp) != null ? new Date(m_client.getFileStoreTimestamp()) : null;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            // Runs on success and on failure alike. temp is still null if createTempDirectory
            // itself threw.
            deleteQuietly(temp);
        }
    }

    @Override
    protected PathVisitResult onDownload(final ISosSiteContext siteContext, final String type, final String id, final File dest) {
        Path temp = null;
        try {
            temp = Files.createTempDirectory("tdfs-");
            final Path folder = download(type, id, temp);
            if (folder == null) {
                return null;
            }
            // A marker folder means the item was uploaded as a single file. For example, uploading
            // report.txt as id abc produces abc/.file/report.txt, and here that file is copied to
            // dest itself, not into a folder. Without the marker, the folder's content is copied
            // into dest.
            final Path marker = folder.resolve(FILE_MARKER);
            if (Files.isDirectory(marker)) {
                try (java.util.stream.Stream<Path> files = Files.list(marker)) {
                    // A marker folder with no entries is reported as FileNotFoundException for
                    // type/id, which the catch below wraps unchecked.
                    final Path file = files.findFirst().orElseThrow(() -> new FileNotFoundException(type + "/" + id));
                    return SosUtils.copyPath(file, dest.toPath());
                }
            }
            return SosUtils.copyPath(folder, dest.toPath());
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            deleteQuietly(temp);
        }
    }

    /** Downloads the item's folder into parent; null when the file store does not hold it. */
    private Path download(final String type, final String id, final Path parent) throws Exception {
        try {
            m_client.downloadFolder(id, type, parent.toFile(), null);
        } catch (FileNotFoundException e) {
            return null;
        }
        // The client is expected to write the folder at parent/id. If it returns without creating
        // that folder, the result is also null.
        final Path folder = parent.resolve(id);
        return Files.exists(folder) ? folder : null;
    }

    @Override
    protected PathVisitResult onUpload(final ISosSiteContext siteContext, final String type, final String id, final File src) {
        Path temp = null;
        try {
            temp = Files.createTempDirectory("tdfs-");
            final Path folder = temp.resolve(id);
            final PathVisitResult result = src.isFile()
                ? SosUtils.copyPath(src.toPath(), folder.resolve(FILE_MARKER).resolve(src.getName()))
                : SosUtils.copyPath(src.toPath(), folder);
            // The folder's own name carries the id into the file store, so the temporary folder
            // must be named by the id.
            m_client.uploadFolder(folder.toString(), type);
            return result;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            deleteQuietly(temp);
        }
    }

    @Override
    protected long onDelete(final ISosSiteContext siteContext, final String type, final String id) {
        sendToDeleteFolderIds(type, java.util.Collections.singletonList(id));
        return 0;
    }

    @Override
    protected ListResult onListFilesInFolder(final ISosSiteContext siteContext, final String type, final String id,
                                             final ListResult paging) {
        // The whole listing comes back as one page. Any call that carries a previous page gets an
        // empty result, which ends the paging.
        if (paging != null) {
            return new ListResult(null);
        }
        Path temp = null;
        try {
            temp = Files.createTempDirectory("tdfs-");
            final Path folder = download(type, id, temp);
            if (folder == null) {
                return new ListResult(null);
            }
            // Files are listed on the downloaded copy. Errors the resolver reports are kept in the
            // result rather than thrown.
            final ListResultStream lrs = new DefaultPathResolver().listFilesInFolder(type, id, folder);
            return new ListResult(lrs.getStream().collect(java.util.stream.Collectors.toList()), lrs.getErrors());
        } catch (Exception e) {
            throw Throwables.propagate(e);
        } finally {
            deleteQuietly(temp);
        }
    }

    /** The file store cannot be listed from here; its content is reconciled by the file store itself. */
    @Override
    protected ListResultV2 onList(final String type, final ListResultV2 lastResult) {
        // lastResult is ignored; every call returns the same empty page.
        return new ListResultV2(null);
    }

    /**
     * Like Runnable, but its method may throw checked exceptions, so client calls can be passed to
     * run as lambdas.
     */
    private interface ClientCall {
        void run() throws Exception;
    }

    private static void run(final ClientCall call) {
        try {
            call.run();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * commons-io deleteQuietly removes the tree recursively and swallows its own errors, so
     * cleanup in a finally block never hides the exception that is already being thrown.
     */
    private static void deleteQuietly(final Path path) {
        if (path != null) {
            FileUtils.deleteQuietly(path.toFile());
        }
    }
}
