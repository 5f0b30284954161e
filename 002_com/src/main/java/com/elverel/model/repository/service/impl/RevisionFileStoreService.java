package com.elverel.model.repository.service.impl;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.model.repository.service.IRevisionFileStoreService;
import com.elverel.model.repository.service.ReadOnlyFile;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.tdfs.client.FileStoreService;
import com.elverel.tdfs.client.IFileStoreOperationCallback;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A TDFS Files Store Provider
 */
@Component
@ConditionalOnAppConfiguration(key = RevisionFilestoreConfig.TYPE_KEY, value = RevisionFilestoreConfig.TDFS_TYPE_VALUE, matchIfMissing = true)
public class RevisionFileStoreService implements IRevisionFileStoreService {

    /** Schedule name */
    public static final String REVISION_CLEANUP_SCHEDULE_NAME = "Cleanup Orphaned Content Versions Schedule";

    /** Name of the local cache folder under the temp directory */
    private static final String FILE_CACHE_SUFFIX = "fileCache";

    /** Logger instance */
    final Logger m_logger = LoggerFactory.getLogger(RevisionFileStoreService.class);

    /** The TDFS file type for content revisions */
    private static final String STORED_FILE_TYPE = "revision";

    /** The local cache that stores revision files under the local temp dir */
    private final RevisionFileLocalCache m_cache;

    /** FileStoreService instance */
    private final FileStoreService m_fileStoreService;

    /**
     * Creates the service backed by the given FileStoreService.
     */
    @Autowired
    public RevisionFileStoreService(final FileStoreService fileStoreService) throws IOException {

        // Resolves to <java.io.tmpdir>/fileCache/revision, for example /tmp/fileCache/revision
        // when java.io.tmpdir is /tmp.
        String tempFolderPath = System.getProperty("java.io.tmpdir") + File.separator + FILE_CACHE_SUFFIX + File.separator + STORED_FILE_TYPE;
        m_logger.info("Creating RevisionFileStoreService with temp folder path " + tempFolderPath);
        // Passed to the cache as retryOnCreate, the number of retries after tolerable errors while
        // creating it.
        final int retryAttempts = 2;

        // The amount of time to wait between retries when creating the cache.
        final int retryWaitSeconds = 2;

        m_cache = new RevisionFileLocalCache(tempFolderPath, retryAttempts, retryWaitSeconds);
        m_fileStoreService = fileStoreService;
    }

    /**
     * Uploads the specified source File to the file store and returns a cached copy
     * of the uploaded content.
     *
     * @param fileKey The key to store the content with.
     * @param source  The source file on disk.
     * @return A cached (local) copy of the uploaded file.
     * @throws Exception
     */
    @Override
    public File putRevisionFile(final String fileKey, final File source) throws Exception {
        // A null source throws NullPointerException here, before anything is cached or uploaded.
        m_logger.info("Saving revision content, key [" + fileKey + "], path [" + source.getAbsolutePath() + "]");

        // Store in local cache
        final File fileToStore = m_cache.putIntoLocalCache(fileKey, source);

        // Upload the containing folder to the file store
        final File folderToStore = fileToStore.getParentFile();
        // The whole folder holding the cached file is uploaded under type "revision", not the file
        // alone. If the upload throws, the file is already in the local cache and stays there.
        m_fileStoreService.uploadFolder(folderToStore.getAbsolutePath(), STORED_FILE_TYPE);

        return fileToStore;
    }

    @Override
    public ReadOnlyFile getRevisionFile(final String fileKey) throws Exception {
        m_logger.info("Retrieving revision content, key [" + fileKey + "]");

        // Retrieve file from cache, downloading as needed
        return new ReadOnlyFile(m_cache.getFile(fileKey), true);
    }

    @Override
    public void deleteRevisionFile(final String key) throws Exception {
        // Goes through the list path so a single delete gets the same logging and timestamp
        // handling.
        deleteRevisionFiles(Arrays.asList(key));
    }

    @Override
    public void deleteRevisionFiles(final List<String> keys) throws Exception {
        m_logger.info(String.format("Removing [%d] revision files", keys.size()));

        // An empty list makes no file store call, but the count is still logged. A null list
        // throws NullPointerException at the log line.
        if (keys.isEmpty()) {
            return;
        }

        // The deletion is stamped with the file store's own clock, not the local clock.
        final long startTime = m_fileStoreService.getFileStoreTimestamp();
        m_fileStoreService.uploadFileWithFolderIdsToDelete(keys, STORED_FILE_TYPE, startTime);
    }

    @Override
    public void cleanupOrphanedFiles(final List<String> validKeys, final Date startTime) throws Exception {
        final String fileType = STORED_FILE_TYPE;
        m_logger.info(String.format("Uploading %d keys of type %s with start time %s.", validKeys.size(), fileType, startTime));
        if (m_logger.isDebugEnabled()) {
            for (final String name : validKeys) {
                m_logger.debug("Keeping version with key " + name);
            }
        }

        // The start time is sent as epoch milliseconds. A null startTime is logged as "null" and
        // then throws NullPointerException here.
        m_fileStoreService.uploadFileToReconcileWithExternalSource(validKeys, fileType, startTime.getTime());
    }

    @Override
    public Date getFileStoreTimestamp() {
        try {
            return new Date(m_fileStoreService.getFileStoreTimestamp());
        } catch (Exception e) {
            // Any failure reading the timestamp, checked or not, becomes an unchecked
            // TableauRuntimeException.
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(609637383), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * RevisionFileLocalCache extends local cache and download file from storage with
     * implementation specific for revisions.
     */
    class RevisionFileLocalCache extends LocalFileCache {

        /**
         * Constructs a revision file local cache instance for the given directory.
         *
         * @param root           the folder where the files are cached
         * @param retryOnCreate  How many times to retry after tolerable errors
         * @param waitOnCreate   How long to wait between retries
         */
        RevisionFileLocalCache(final String root, final int retryOnCreate, final int waitOnCreate) {
            super(root, retryOnCreate, waitOnCreate);
        }

        @Override
        protected File serveFormStorage(String entityId) {
            return null;
        }

        @Override
        protected void requestFileFromStorage(String fileId, final File fileToWrite) throws Exception {
            IFileStoreOperationCallback progress = new IFileStoreOperationCallback() {

                // 75% of the wait timeout
                final int m_timeout = getWaitTimeout() * 3 / 4;
                long m_prevTime;

                @Override
                public void reportProgress(String filename, long startByte) throws Exception {
                    long newTime = new Date().getTime();
                    // m_prevTime starts at 0, so the first report always touches the file. After
                    // that the file is touched at most once per m_timeout, compared in
                    // milliseconds.
                    if (m_prevTime + m_timeout < newTime) {
                        m_prevTime = newTime;
                        // Touching file synchronizes timeout with files that are in flight
                        fileToWrite.setLastModified(m_prevTime);
                    }
                }
            };

            File folderToWrite = fileToWrite.getParentFile();
            // Downloads the folder stored under fileId into the parent of fileToWrite.
            m_fileStoreService.downloadFolder(fileId, STORED_FILE_TYPE, folderToWrite, progress);
            File expectedFile = new File(folderToWrite, fileId);
            // A download that returns normally does not guarantee the file. The check is for a
            // file named fileId, which may differ from fileToWrite's name.
            if (!expectedFile.exists()) {
                throw new TableauRuntimeException("Download folder failed: Expected file " + fileId + " does not exist in folder " + folderToWrite.getAbsolutePath(),
                    new ServerStatusInfo(new TableauErrorCode(818476330), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
        }
    }
}
