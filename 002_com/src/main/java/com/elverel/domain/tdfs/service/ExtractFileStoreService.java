package com.elverel.domain.tdfs.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.tdfs.client.FileStoreService;
import com.elverel.tdfs.common.ListType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ExtractFileStoreService keeps track of the extracts in the database and the file store, and
 * resolves differences between the two.
 */
@Component
public class ExtractFileStoreService {

    static Logger s_logger = LoggerFactory.getLogger(ExtractFileStoreService.class);

    private static final String STORED_FILE_TYPE = "extract";
    private final IAppConfig m_app;
    private final FileStoreService m_fileStoreService;
    private final IExtractService m_extractService;
    private final IExtractSessionService m_extractSessionService;

    @Autowired
    public ExtractFileStoreService(
            IAppConfig app,
            FileStoreService fileStoreService,
            IExtractService extractService,
            IExtractSessionService extractSessionService) {

        m_fileStoreService = fileStoreService;
        m_app = app;
        m_extractService = extractService;
        m_extractSessionService = extractSessionService;
    }

    /**
     * Full reconciliation of the files that should exist in the filestore with files that actually
     * exist in the filestore, using all valid extracts from the database.
     * 
     * @throws Exception
     *             if the uploading of the file to the filestore failed, or if we fail to fetch all
     *             the valid extracts from the DB.
     * @return int count of the valid extracts uploaded and therefore reconciled with the central
     *         file store
     */
    public int reconcileAllItemsWithExternalSource() throws Exception {

        // Every reconcile removes extract sessions created before the last DB start, before the
        // file store timestamp and the DB are read.
        final int cnt = m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
        s_logger.info("Deleted " + cnt + " extract_sessions created prior to last DB start time");

        // Timestamp of state at time DB is fetched
        final long startTime = m_fileStoreService.getFileStoreTimestamp();

        // Valid items from external source (e.g. DB)
        final List<String> extractDescriptors =
                m_extractService.getAllNonOrphans().stream()
                        .map(descriptor -> descriptor == null ? null : descriptor.trim())
                        .collect(Collectors.toList());

        s_logger.info("Found " + extractDescriptors.size() + " all valid extract records");

        // startTime was read before the descriptor query, so it is never later than the DB
        // snapshot sent here. Keep that order if these steps move. Descriptors are trimmed, and
        // null entries are passed through as null.
        m_fileStoreService.uploadFileToReconcileWithExternalSource(extractDescriptors,
                STORED_FILE_TYPE, startTime);

        // The count includes any null descriptors. An empty list is still uploaded, so the full
        // reconcile always runs.
        return extractDescriptors.size();
    }

    /**
     * Partial reconciliation of the files that should exist in the filestore with files that
     * actually exist in the filestore, using the recently modified valid extracts from the
     * database.
     * 
     * @throws Exception
     *             if the uploading of the file to the filestore failed, or if we fail to fetch all
     *             the valid extracts from the DB.
     * @return int count of the recent valid extracts found
     */
    public int propagateMissingItems() throws Exception {

        final int cnt = m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
        s_logger.info("Deleted " + cnt + " extract_sessions created prior to last DB start time");

        // Timestamp of state at time DB is fetched
        final long startTime = m_fileStoreService.getFileStoreTimestamp();

        // Valid items from external source (e.g. DB)
        final List<String> extractDescriptors =
                m_extractService.getRecentNonOrphans().stream()
                        .map(descriptor -> descriptor == null ? null : descriptor.trim())
                        .collect(Collectors.toList());

        s_logger.info("Found " + extractDescriptors.size() + " recent valid extract records");

        // Unlike the full reconcile, an empty recent list skips the upload entirely and returns 0.
        if (extractDescriptors.size() != 0) {
            // Use FULL listing if the window is 0
            final Integer propagationWindow =
                    m_app.getInt("extract.propagation.window_in_seconds");
            // A window of 0 selects a FULL listing. Any other value, including a negative one,
            // selects PARTIAL.
            final ListType listType =
                    propagationWindow.intValue() == 0 ? ListType.FULL : ListType.PARTIAL;

            m_fileStoreService.uploadFileWithFolderIdsToFetch(extractDescriptors, STORED_FILE_TYPE,
                    startTime, listType);
        }

        return extractDescriptors.size();
    }

    /**
     * Deletes orphaned extracts from the database and lists the successfully deleted unshared
     * orphans for deletion from the file store.
     * 
     * @throws Exception
     *             if the deletion of the file from the filestore failed
     * @return int count of the unshared orphans listed for deletion from the central file store
     */
    public int reapDeletedItems() throws Exception {

        // Timestamp of state at time DB is fetched
        final long startTime = m_fileStoreService.getFileStoreTimestamp();

        // Only unshared orphans whose database delete succeeded end up here. Shared orphans are
        // deleted from the database but never listed for file store deletion.
        List<String> orphansToDelete = new ArrayList<String>();
        IExtractService.IOrphanedExtracts orphans = m_extractService.getOrphans();
        s_logger.info("done fetching orphans");

        // With no orphans the empty list is still uploaded, and 0 is returned.
        if (orphans != null) {
            // Reap the shared orphan extracts
            for (IExtract extract : orphans.getSharedOrphans()) {
                s_logger.info("Deleting shared orphan from database " + extract.getDescriptor());
                // A failed shared delete is logged and the loop moves on to the next extract.
                try {
                    m_extractService.deleteExtract(extract);
                } catch (Exception e) {
                    s_logger.warn("Deleting shared orphan from database failed", e);
                }
            }

            // Reap the unshared orphan extracts
            for (IExtract extract : orphans.getUnsharedOrphans()) {
                s_logger.info("Deleting unshared orphan from database " + extract.getDescriptor());
                try {
                    m_extractService.deleteExtract(extract);
                } catch (Exception e) {
                    s_logger.warn("Deleting unshared orphan from database failed", e);
                    // Skipping the add keeps the file store from deleting a file whose database
                    // row still exists.
                    continue;
                }

                orphansToDelete.add(extract.getDescriptor());
            }
        }

        // This runs even when the list is empty.
        m_fileStoreService.uploadFileWithFolderIdsToDelete(orphansToDelete, STORED_FILE_TYPE,
                startTime);

        return orphansToDelete.size();
    }
}
