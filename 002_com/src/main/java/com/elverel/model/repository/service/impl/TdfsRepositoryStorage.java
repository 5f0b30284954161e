/*
 * Stores repository data in TDFS under the file type "repository", naming each entry by its
 * RepositoryDataId's tracking id. Reads and writes stage the bytes in a new temporary directory
 * holding one folder and one file, both named by the file id, because the client calls work on
 * folders; the whole staging tree is removed afterwards. Deletion and reconciliation send lists of
 * file ids together with the file store's own current timestamp. Checked failures are wrapped in
 * TableauRuntimeException with a distinct error code per operation, while unchecked exceptions
 * pass through unchanged.
 */
package com.elverel.model.repository.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.elverel.model.repository.RepositoryDataId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.tdfs.client.FileStoreService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TdfsRepositoryStorage implements IRepositoryStorage {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(TdfsRepositoryStorage.class);

    /**
     * File type in TDFS used for repository data
     */
    private static final String FILE_TYPE = "repository";

    /**
     * TDFS client
     */
    private final FileStoreService m_client;

    /**
     * Construct the adapter
     * 
     * @param client TDFS client
     */
    public TdfsRepositoryStorage(final FileStoreService client) {
        Preconditions.checkArgument(client != null, "client is null");
        m_client = client;
    }

    @Override
    public boolean get(final RepositoryDataId id, final OutputStream out) {
        Preconditions.checkArgument(id != null, "id is null");
        Preconditions.checkArgument(out != null, "out is null");
        S_LOGGER.debug("get {}", id);

        // Staging layout example: tracking id "abc" gives a path like <tmp>/repository123/abc/abc,
        // so file.getParent() is the per-id folder and its parent is the unique temp directory.
        final String fileId = determineFileId(id);
        final File file = createTempFile(fileId);
        try {
            // The per-id folder is the download target, and the downloaded file is then expected
            // directly inside it under the file id; no progress callback is supplied.
            m_client.downloadFolder(fileId, FILE_TYPE, new File(file.getParent()), null);
            try (final InputStream in = new FileInputStream(file)) {
                IOUtils.copy(in, out);
                out.flush();
            }
            return true;
        } catch (final FileNotFoundException fnfe) {
            S_LOGGER.debug("{} not found; fileId:{}", id, fileId);
            return false;
        } catch (final Exception e) {
            // RuntimeExceptions and Errors are rethrown as they are, so only checked exceptions
            // reach the wrapping below.
            Throwables.throwIfUnchecked(e);
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(177939367),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        } finally {
            // Runs on success and on every failure, removing the temporary directory together with
            // its per-id folder and staged file.
            FileUtils.deleteQuietly(file.getParentFile().getParentFile());
        }
    }

    @Override
    public void insert(final RepositoryDataId id, final InputStream in) {
        Preconditions.checkArgument(id != null, "id is null");
        Preconditions.checkArgument(in != null, "in is null");
        S_LOGGER.debug("insert {}", id);

        final String fileId = determineFileId(id);
        final File file = createTempFile(fileId);
        try {
            try (OutputStream out = new FileOutputStream(file)) {
                IOUtils.copy(in, out);
                out.flush();
            }
            // Uploads the per-id folder, which contains only the staged file, so both the folder
            // and the file carry the file id. If the copy or the upload fails, the finally block
            // still removes the staging tree.
            m_client.uploadFolder(file.getParent(), FILE_TYPE);
        } catch (final Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1528530226),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        } finally {
            FileUtils.deleteQuietly(file.getParentFile().getParentFile());
        }
    }

    @Override
    public void delete(final RepositoryDataId id) {
        Preconditions.checkArgument(id != null, "id is null");
        S_LOGGER.debug("delete {}", id);

        final String fileId = determineFileId(id);
        try {
            // The start time comes from the file store's clock rather than the local clock and is
            // sent along with the single-id list.
            final long startTime = m_client.getFileStoreTimestamp();
            m_client.uploadFileWithFolderIdsToDelete(Collections.singletonList(fileId), FILE_TYPE, startTime);
        } catch (final Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1852034237), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    public void reconcile(final List<RepositoryDataId> ids) {
        // An empty list is rejected with IllegalArgumentException rather than treated as a no-op.
        Preconditions.checkArgument(ids != null && !ids.isEmpty(), "ids is null or empty");
        S_LOGGER.debug("reconciling {} ids", ids.size());

        final List<String> fileIds = ids.stream().map(this::determineFileId).collect(Collectors.toList());
        try {
            // Every id is mapped to its file id in list order and sent with the store's current
            // timestamp, taken at the moment of the call.
            m_client.uploadFileToReconcileWithExternalSource(fileIds, FILE_TYPE, m_client.getFileStoreTimestamp());
        } catch (final Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(294101753), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Returns the client's count unchanged; host is passed through without any checks, and the ids
     * are mapped exactly as in reconcile.
     */
    public int forceSync(final List<RepositoryDataId> ids, final String host) {
        Preconditions.checkArgument(ids != null && !ids.isEmpty(), "ids is null or empty");
        S_LOGGER.debug("force syncing {} ids", ids.size());

        final List<String> fileIds = ids.stream().map(this::determineFileId).collect(Collectors.toList());
        try {
            return m_client.forceSync(fileIds, FILE_TYPE, host);
        } catch (final Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1719556738), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Utility to create a temporary file for FileStoreService to use.
     * 
     * @param fileId the file identifier
     * @return a temporary file
     */
    private File createTempFile(final String fileId) {
        try {
            // Each call gets a fresh, uniquely named directory with the "repository" prefix, so
            // concurrent operations on the same id never share staging files.
            Path folder = Files.createTempDirectory(FILE_TYPE);
            folder = folder.resolve(fileId);
            Files.createDirectories(folder);
            return folder.resolve(fileId).toFile();
        } catch (final Exception e) {
            throw new TableauRuntimeException("failed to create temporary folder", new ServerStatusInfo(new TableauErrorCode(-2128917461),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Utility to determine an ID for use in FileStorage.
     * 
     * @param id a RepositoryDataId
     * @return an identifier to be used as a FileStorage identifier
     */
    private String determineFileId(final RepositoryDataId id) {
        // Storage identity is the tracking id alone, so two RepositoryDataIds with the same
        // tracking id read and overwrite the same stored entry.
        return id.getTrackingId();
    }
}
