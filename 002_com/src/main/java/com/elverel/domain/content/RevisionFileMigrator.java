/*
 * Moves the files of workbook and datasource versions out of their original storage type into the
 * "revision" store, and repoints each version record at the new key. The two list methods return
 * one page of version records, limited to those older than a configurable backoff cutoff and
 * wrapped as IterableVersion keyed by entity id. Both move methods share moveVersionFile, which
 * runs inside a single-site query for the version's site and takes a type-specific entity updater.
 * It copies the file, updates the record, and deletes the original only at the end, so a failure
 * before that step leaves the old file in place.
 */
package com.elverel.domain.content;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.IRevisionFileMigrator;
import com.elverel.domain.content.datasources.dao.IDatasourceVersionDao;
import com.elverel.domain.content.datasources.entity.DatasourceVersion;
import com.elverel.domain.content.sos.ContentTypes;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.entity.WorkbookVersion;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helper class for IRevisionFileMigrator to get a list of revisions and
 * persist changes.
 */
@Component
public class RevisionFileMigrator implements IRevisionFileMigrator {

    /**
     * Config key for the number of minutes subtracted from the current time to get the cutoff
     * passed to the page queries.
     */
    public static final String BACKOFF_MINUTES_KEY = "revisions.migrator.backoff.minutes";

    private static final Logger LOGGER = LoggerFactory.getLogger(RevisionFileMigrator.class);

    @Autowired
    private IRegistry m_sosRegistry;

    @Autowired
    private IWorkbookVersionDao m_workbookVersionDao;

    @Autowired
    private IDatasourceVersionDao m_datasourceVersionDao;

    @Autowired
    private IAppConfig m_appConfig;

    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;


    @Autowired
    public RevisionFileMigrator(ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    @Transactional(readOnly = true,
            noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<IterableVersion> getListOfWorkbookVersionsToMove(int startId, int pageSize) {
        // The page starts at startId, holds at most pageSize rows, is limited to workbook storage
        // types and uses the backoff cutoff; each row is wrapped with its own id.
        return m_workbookVersionDao.findBySosTypes(startId, pageSize, getBackoffDate(),
                ContentTypes.WORKBOOK_TYPES).stream()
                .map(v -> new IterableVersion(v.getId(), v))
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true,
            noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<IterableVersion> getListOfDatasourceVersionsToMove(int startId, int pageSize) {
        return m_datasourceVersionDao.findBySosTypes(startId, pageSize, getBackoffDate(),
                ContentTypes.DATASOURCE_TYPES).stream()
                .map(v -> new IterableVersion(v.getId(), v))
                .collect(Collectors.toList());
    }

    /**
     * Example: with the setting at 30 and the clock at 12:00, the cutoff is 11:30 of the same day.
     */
    private Date getBackoffDate() {
        final int gracePeriodMinutes = m_appConfig.getInt(BACKOFF_MINUTES_KEY);
        final Instant cutoff = Instant.now().minus(gracePeriodMinutes, ChronoUnit.MINUTES);

        return Date.from(cutoff);
    }

    @Override
    public void moveWorkbookVersionFile(IterableVersion version) {
        moveVersionFile(version.getVersion(), this::updateWorkbookEntityWithRevisionKey);
    }

    @Override
    public void moveDatasourceVersionFile(IterableVersion version) {
        moveVersionFile(version.getVersion(), this::updateDatasourceEntityWithRevisionKey);
    }

    /**
     * The updater gets the version and the new revision key, which is null when the version had no
     * content key.
     */
    private void moveVersionFile(IResourceVersion version, BiConsumer<IResourceVersion, String> updateEntityFunction) {
        m_singleSiteQueryHandler.makeSingleSiteQuery(version.getSiteId(), () -> {
            final IAccess resourceStore = m_sosRegistry.getAccess(version.getSosType());
            final IAccess revisionStore = m_sosRegistry.getAccess("revision");
            // Fails before anything is read or written if either store has no access object; the
            // message names whichever type is missing, checking the resource type first.
            if (resourceStore == null || revisionStore == null) {
                String msg = String.format("SOS access not enabled for [%s] type, cannot move file."
                        , (resourceStore == null) ? version.getSosType() : "revision");
                throw new MigratorException(msg);
            }
            final String originalContentKey = version.getContentKey();

            // Get the file and move it to the revision store; a missing file is an error
            String newContentKey;
            // A null key is logged as a deleted version; no file is moved, but the record below is
            // still switched to the revision type with a null key.
            if (originalContentKey == null) {
                LOGGER.debug("Version for {} with id {} has been deleted, nothing to move.",
                        version.getSosType(), version.getContentId());
                newContentKey = null;
            } else {
                final File versionFile = resourceStore.getFile(originalContentKey);
                // A key with no file behind it aborts the move, so the record keeps its old key
                // and type.
                if (versionFile == null) {
                    String msg = String.format("SOS did not find file for [%s] type with key [%s].",
                            version.getSosType(), originalContentKey);
                    throw new MigratorException(msg);
                }
                // Add the file to the new store
                newContentKey = revisionStore.putFile(versionFile);
                // A null key from putFile counts as a failed copy; the original file and the
                // record stay unchanged.
                if (newContentKey == null) {
                    throw new MigratorException("Failed to put file into SOS");
                }
            }
            // Update the version entity
            updateEntityFunction.accept(version, newContentKey);

            // Finally delete the old file if found
            if (originalContentKey != null) {
                // Runs only after the record has been updated, so the old file is removed only
                // once nothing refers to it.
                resourceStore.delete(originalContentKey);
            }
        });
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void updateWorkbookEntityWithRevisionKey(IResourceVersion version, String sosKey) {
        final WorkbookVersion entity = m_workbookVersionDao.findVersionByResourceIdAndVersionNumber(version.getSiteId(),
                version.getContentId(), version.getVersionNumber());

        // After the update the type reads "revision", so this flag is the only record left of
        // whether the source was the reduced workbook type.
        final boolean isReduced = "workbook_reduced".equals(version.getSosType());
        entity.setRevisionFileReduced(isReduced);
        entity.setSosType("revision");
        entity.setContentKey(sosKey);

        m_workbookVersionDao.merge(entity);
    }

    /**
     * Same lookup and update as the workbook variant, but with no reduced flag to carry over.
     */
    @Transactional
    void updateDatasourceEntityWithRevisionKey(IResourceVersion version, String sosKey) {
        final DatasourceVersion entity = m_datasourceVersionDao.findVersionByResourceIdAndVersionNumber(version.getSiteId(),
                version.getContentId(), version.getVersionNumber());

        entity.setSosType("revision");
        entity.setContentKey(sosKey);

        m_datasourceVersionDao.merge(entity);
    }

    /**
     * Exception running revision file move.
     */
    static class MigratorException extends RuntimeException {

        /**
         * Unchecked, so it can leave the lambda passed to the single-site query without a throws
         * clause.
         */
        MigratorException(String message) {
            super(message);
        }
    }
}
