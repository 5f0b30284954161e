/*
 * Recanonicalizes every database asset matching a subclass-supplied filter, reading them page by
 * page in id order. For each one it takes a blocking lock keyed on the site id and type-specific
 * fields, reloads the asset, and either records a conflicting database or lets the subclass
 * recanonicalize it, then persists the asset. Updated databases raise a DATABASE_UPDATED
 * notification; conflicting ids are collected and sent in one source-event call after all pages.
 * Subclasses supply the filter, change type, setting, conflict lookup and the recanonicalize step.
 */
package com.elverel.domain.content.databases.canonicalization;

import com.google.common.collect.ImmutableList;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.databases.DatabaseServiceHelper;
import com.elverel.domain.content.databases.DatabaseTypeHelper;
import com.elverel.domain.content.databases.ICanonicalizationChange;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base class for all changes, actions, etc. that require database
 * canonicalization.
 */
public abstract class DatabaseCanonicalizationChange implements
        ICanonicalizationChange {

    /**
     * Protected so subclasses log through it; it is named for this base class, not the subclass.
     */
    protected Logger m_logger = LoggerFactory
            .getLogger(DatabaseCanonicalizationChange.class);
    private final DatabaseServiceHelper m_databaseServiceHelper;
    private final IVizportalNotificationService m_vizportalNotificationService;
    protected final IDatabaseAssetDao m_databaseDao;
    private final DatabaseTypeHelper m_databaseTypeHelper;
    private final ILockService m_lockService;


    private static final int RECANONICALIZATION_DATABASE_BATCH_SIZE = 1000;

    @Autowired
    public DatabaseCanonicalizationChange(
            final IDatabaseAssetDao databaseAssetDao,
            final DatabaseServiceHelper databaseServiceHelper,
            final IVizportalNotificationService vizportalNotificationService,
            final DatabaseTypeHelper databaseTypeHelper, ILockService lockService) {

        m_databaseDao = databaseAssetDao;
        m_databaseServiceHelper = databaseServiceHelper;
        m_vizportalNotificationService = vizportalNotificationService;
        m_databaseTypeHelper = databaseTypeHelper;
        m_lockService = lockService;
    }

    public abstract FilterParams getFilterParams();

    @Override
    public abstract IDatabaseService.CanonicalizationChangeType getChangeType();

    /**
     * Applies the change to one reloaded asset in place while the lock is held; the caller
     * persists the asset afterwards.
     */
    public abstract void recanonicalize(final DatabaseAsset databaseAsset);

    @Override
    public abstract GlobalSetting.Setting getSetting();

    @Override
    public void recanonicalizeAllExistingRecords(final IAuthenticatedUser authenticatedUser) {
        final FilterParams filterParams = getFilterParams();
        // Ascending id order keeps the order of rows fixed from one page query to the next.
        final List<SortOrderClause> sortOrder = ImmutableList.of(new SortOrderClause("id", true));

        int index = 0;
        PagingParams pagingParams = new PagingParams(index, RECANONICALIZATION_DATABASE_BATCH_SIZE);
        final Set<Integer> databaseIdsWithConflicts = new HashSet<>();
        List<DatabaseAsset> databaseAssets;
        // Ends only after a query returns an empty page, so there is always one extra query; 2500
        // matching databases give queries starting at 0, 1000, 2000 and 3000, the last returning
        // nothing.
        do {
            databaseAssets = m_databaseDao.getDatabases(filterParams, sortOrder, pagingParams)
                    .stream()
                    .collect(Collectors.toList());

            for (DatabaseAsset databaseAsset : databaseAssets) {
                // Exceptions are caught and logged inside recanonicalizeDatabase, so one failing
                // database does not stop the batch.
                recanonicalizeDatabase(databaseAsset, databaseIdsWithConflicts);
            }
            index += RECANONICALIZATION_DATABASE_BATCH_SIZE;
            pagingParams = new PagingParams(index, RECANONICALIZATION_DATABASE_BATCH_SIZE);
        } while (databaseAssets.size() > 0);

        // Called once after all pages, even when the set is empty.
        m_databaseServiceHelper.raiseSourceEventsForDatabaseIds(authenticatedUser, databaseIdsWithConflicts);
    }

    /**
     * Returns a database that would clash with this one, or null; a result with the same id as the
     * input is not counted as a conflict.
     */
    protected abstract DatabaseAsset findConflictingDatabase(DatabaseAsset databaseAsset);

    /** Returns true if we should proceed with recanonicalization.
     *  Returns false if we have a conflict, so the caller can record the IDs of databases with conflicts
     *  and send source change events at the end of recanonicalization.
     */
    private boolean checkForConflictAndRecanonicalize(DatabaseAsset databaseAsset) {
        // An asset already carrying a duplicate id skips the conflict search and recanonicalize
        // but returns true, so the caller still publishes an update for it.
        if (null != databaseAsset.getDuplicateId()) {
            return true;
        }

        final int databaseId = databaseAsset.getId();
        m_logger.info("Checking for conflicting databases for database {}", databaseId);
        final DatabaseAsset conflictingDatabase = findConflictingDatabase(databaseAsset);

        // Ids are compared as int values, not Integer references.
        if (conflictingDatabase != null && conflictingDatabase.getId().intValue() != databaseAsset.getId().intValue()) {
            m_logger.warn("Couldn't update database {} due to conflicting database " +
                    "{}.", databaseAsset.getId(), conflictingDatabase.getId());
            databaseAsset = m_databaseDao.findById(databaseId);
            databaseAsset.setDuplicateId(conflictingDatabase.getId());
            return false;
        }

        recanonicalize(databaseAsset);
        return true;
    }

    /**
     * Recanonicalizes a single database while holding a lock on it, and records its ID if it has a conflict.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void recanonicalizeDatabase(
            final DatabaseAsset database,
            final Set<Integer> outDatabaseIdsWithConflicts) {
        // Blocks until the lock on the site id and type-specific fields is acquired, serializing
        // this work against other holders of the same keys.
        m_lockService.lockOnStringsWithBlocking(database.getSiteId().toString(), m_databaseTypeHelper.getTypeSpecificFieldsForDatabaseLock(database));
        Integer databaseId = null;

        try {
            databaseId = database.getId();
            // Reloaded by id under the lock so the conflict check works on current state rather
            // than the copy read with the page.
            DatabaseAsset freshDatabase = m_databaseDao.findById(database.getId());
            boolean shouldUpdate = checkForConflictAndRecanonicalize(freshDatabase);
            // Persisted in both outcomes, after the conflict check or recanonicalize has run.
            m_databaseDao.persist(freshDatabase);

            if (shouldUpdate) {
                m_logger.info("Canonicalizing database {} for change {}", freshDatabase.getId(), getChangeType());
                m_vizportalNotificationService.publish(Topic.DATABASE_UPDATED, new DatabaseEventParams.Builder()
                        .setDatabaseId(freshDatabase.getId())
                        .setSiteId(freshDatabase.getSiteId())
                        .setName(freshDatabase.getName()).build());
            } else {
                // Collected for the single source-event call made after all pages.
                outDatabaseIdsWithConflicts.add(databaseId);
            }
        } catch (Exception e) {
            m_logger.error("Exception canonicalizing database " + databaseId + " for canonicalization change " + getChangeType(), e);
        }
    }
}
