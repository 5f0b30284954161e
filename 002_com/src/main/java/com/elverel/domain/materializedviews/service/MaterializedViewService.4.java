package com.elverel.domain.materializedviews.service;
import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnels;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleFrequency;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.materializedviews.MaterializedViewsConfigurations;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.dao.IMaterializedViewDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.util.MaterializedViewAdapterUtil;
import com.elverel.domain.materializedviews.util.MaterializedViewJobManager;
import com.elverel.domain.materializedviews.util.MaterializedViewTelemetryReporter;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

@Service
public class MaterializedViewService implements IMaterializedViewService {

    static final Set<String> AUTH_MODES_NEED_CREDENTIAL;
    private static final Logger S_LOGGER;
    private final IMaterializedViewsObjectStatusDao m_materializationStatusDao;
    private final IMaterializedViewDao m_mvDao;
    private final MaterializedViewJobManager m_jobManager;
    private final ILockService m_lockingService;
    private final ISiteService m_siteService;
    /**
     * Both filters start null, so haveMaterializedViewsForObject returns false until they are set.
     * The AtomicReference lets a whole filter be swapped without locking readers.
     */
    private AtomicReference<BloomFilter<Integer>> m_sitesBloomFilter = new AtomicReference<>(null);
    private AtomicReference<BloomFilter<Integer>> m_workbooksBloomFilter = new AtomicReference<>(null);
    private final MaterializedViewTelemetryReporter m_telemetryReporter;
    @Autowired
    private IWorkbookService m_workbookService;
    private MaterializedViewsConfigurations m_materializedViewsConfigs;
    private IDatasourceService m_datasourceService;
    private final DataAccelerationTaskManager m_dataAccelerationTaskManager;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;

    /**
     * Validate created ScheduleAttributes for order to make sure that all the
     * properties are proper to allow materialized views job to be scheduled.
     *
     * @param scheduleAttributes
     *            object to validate.
     */
    public void validateMaterializeViewsScheduleAttributes(
            final ScheduleAttributes scheduleAttributes) {
        // This assert only runs when assertions are enabled, so a schedule with another action is
        // not rejected otherwise.
        assert scheduleAttributes
                .getAction() == ISchedule.ScheduledAction.DATA_ACCELERATION;
        int intervalInMinutes =
                m_materializedViewsConfigs
                        .getMinScheduledJobsIntervalInMinutes();
        ScheduleFrequency frequency = scheduleAttributes.getFrequency();
        // Only hourly schedules are checked; every other frequency is accepted as is. For example,
        // with a minimum of 60 minutes, an hourly schedule every 30 minutes throws.
        if (frequency.getScheduleType() == IScheduleRecurrence.ScheduleType.HOURLY) {
            if (frequency
                    .getRecurrenceMinuteInterval() < intervalInMinutes) {
                throw new MaterializedViewException(
                        MaterializedViewErrorCode.SCHEDULE_INTERVAL_TOO_SMALL,
                        "tableau-materialized-views: schedule interval should be equal or greater than: "
                                + intervalInMinutes + " minutes");
            }
        }
    }

    /**
     * Get if the workbook has all embedded extracts or not.
     *
     * @param user
     *            The user making the request
     * @param workbookId
     *            Workbook to check
     * @return boolean true if a workbook uses all embedded extracts, false otherwise.
     */
    private boolean workbookUsesEmbeddedExtractsOnly(
            final IAuthenticatedUser user, final int workbookId) {
        assert (user != null) : "user is null";

        final List<IDatasource> datasources = m_datasourceService
                .getDatasourcesForWorkbook(user, workbookId);
        // A workbook with no datasources does not count as using embedded extracts only.
        if (CollectionUtils.isEmpty(datasources)) {
            return false;
        }

        for (IDatasource datasource : datasources) {
            // A single datasource that is not embedded, or that lacks a refreshable extract, makes
            // the result false.
            if (!datasource.isEmbedded() || !datasource.hasRefreshableExtract())
                return false;
        }

        return true;
    }

    /**
     * Check if the published datasource or dataConnection used by the workbook requires
     * credential but was not provided.
     *
     * @param user
     *            The user making the request
     * @param workbookId
     *            Workbook whose data connections are checked
     * @return true if there exists a dataConnection that requires credential but not
     *         provided, false otherwise.
     */
    public boolean workbookMissingRequiredCredential(final IAuthenticatedUser user, final int workbookId) {

        final List<IDataConnection> dataConnections = m_workbookService
                .getDataConnectionsForWorkbook(user, workbookId);
        // No connections means nothing can be missing a credential.
        if (CollectionUtils.isEmpty(dataConnections)) {
            return false;
        }

        for (IDataConnection conn : dataConnections) {
            try {
                // A sqlproxy connection points to a published datasource, so the published
                // datasource's own connections are checked instead of this one.
                if (StringUtils.equals(conn.getDBClass(), "sqlproxy")) {
                    // connection type is sqlproxy, meaning it's an embedded connection
                    // for a live published datasource
                    IDatasource publishedDS = m_datasourceService.findByRepositoryUrl(
                            conn.getDBName(), conn.getSiteId());
                    // An unresolvable published datasource is skipped and counts as not missing a
                    // credential.
                    if (publishedDS == null) {
                        S_LOGGER.warn("tableau-materialized-views: published datasource not found for dataConnection dbName={} workbookId={} siteId={}",
                                conn.getDBName(), workbookId, user.getSiteId());
                        continue;
                    }

                    List<IDataConnection> dcsForPublishedDS = m_datasourceService
                            .getDataConnectionsForDatasource(user, publishedDS.getId());

                    if (CollectionUtils.isEmpty(dcsForPublishedDS)) {
                        continue;
                    }
                    for (IDataConnection dcForPublishedDS : dcsForPublishedDS) {
                        if (dataConnectionMissingCredential(dcForPublishedDS)) {
                            S_LOGGER.info("tableau-materialized-views: requires password for dataConnection dbName={}, workbookId={}, siteId={}",
                                    dcForPublishedDS.getDBName(), workbookId, dcForPublishedDS.getSiteId());

                            return true;
                        }
                    }
                } else {
                    if (dataConnectionMissingCredential(conn)) {
                        S_LOGGER.info("tableau-materialized-views: requires password for dataConnection dbName={}, workbookId={}, siteId={}",
                                conn.getDBName(), workbookId, conn.getSiteId());
                        return true;
                    }
                }
            } catch (Exception ex) {
                S_LOGGER.error("tableau-materialized-views: unable to find if dataConnection dbName={} for workbookId={}, siteId={} is missing required credential or not due to exception {}",
                        conn.getDBName(), workbookId, conn.getSiteId(), ex.getMessage());
            }
        }
        return false;
    }

    private boolean dataConnectionMissingCredential(final IDataConnection dataConnection) {
        String authentication = dataConnection.getAuthentication();

        // A null authentication never requires a credential. A credential is missing only when the
        // mode is in AUTH_MODES_NEED_CREDENTIAL and no password is set.
        return ((authentication != null) &&
                (AUTH_MODES_NEED_CREDENTIAL.contains(authentication)) &&
                (!dataConnection.hasPassword()));
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
    void markBloomFilterStale(final short bloomFilterType) {
        m_mvDao.markBloomFilterStale(bloomFilterType);
    }

    public void markObjectsBloomFilterStale() {
        // Under the prototype flag, filters are never marked stale.
        if ( adaptiveDataAccelerationPrototype() ) {
            return;
        }

        markBloomFilterStale((short)IMaterializedViewService.BloomFilterType.Workbook.ordinal());
    }

    @Override
    public void markSitesBloomFilterStale() {
        if ( adaptiveDataAccelerationPrototype() ) {
            return;
        }
        markBloomFilterStale((short)IMaterializedViewService.BloomFilterType.Site.ordinal());
    }

    /**
     * @param btsEnabledViewIds IMPORTANT: IT CAN BE NULL
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
    public void disableMaterializedViewsForObject(final IAuthenticatedUser user, final int objectId, final Set<Integer> btsEnabledViewIds ) {

        // ask again, since maybe materialization was re-enabled in the opposite order
        if (!isMaterializedViewsEnabled(user,objectId)) {
            // The object is already not enabled, so nothing is changed here; this branch only
            // logs.
            if ( adaptiveDataAccelerationPrototype() ) {
                // it's fine, just log it in case by any reason the BTS enabled worksheets set is not null
                if ( btsEnabledViewIds != null && btsEnabledViewIds.size() > 0 ) {
                    S_LOGGER.info("HOTFIX: disabled acceleration for object " + objectId + " that has no acceleration but has  BTS-enabled worksheets");
                }
            }
        } else {
            // Disabled is the state stored when the object is not handled per worksheet.
            disableMaterializedViewsForObject(user,objectId, btsEnabledViewIds, IMaterializedViewService.MaterializedViewStateForResource.Disabled);
        }
    }

    private void disableMaterializedViewsForObject(final IAuthenticatedUser user, final int objectId, final Set<Integer> btsEnabledViewIds,
            final IMaterializedViewService.MaterializedViewStateForResource targetStateIfBtsDisabled) {
        final IWorkbook workbook = m_workbookService.getWorkbook(user, objectId);
        final int siteId = workbook.getSiteId();
        final ISite site = m_siteService.getSite(user, siteId);
        assertUserAuthorizedToChangeMaterializedViewsSetting(user, site, workbook.getOwnerId());

        // Pending jobs for the workbook are cancelled before the site lock is taken and the state
        // is changed.
        m_jobManager.cancelAllMaterializeViewJobsForObject(objectId, siteId);

        // prevent race condition
        m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", String.valueOf(siteId));

        // Under the prototype flag, disabling is delegated per worksheet. Otherwise the whole
        // workbook is disabled and any view ids are ignored.
        if ( adaptiveDataAccelerationPrototype() ) {
            m_adaptiveDataAccelerationService.disableForWorksheets(user,siteId,objectId,btsEnabledViewIds,targetStateIfBtsDisabled);
        } else {
            if ( !CollectionUtils.isEmpty(btsEnabledViewIds) ) {
                // we shouldn't get here
                S_LOGGER.warn("tableau-materialized-views: non empty viewIds {} while feature flag AdaptiveDataAccelerationPrototype is off "
                        + "when disabling materialized views for site id {}, workbook id {}", btsEnabledViewIds, siteId, objectId);
            }
            disableForWorkbook(user, workbook, targetStateIfBtsDisabled);
        }
    }

    private void disableForWorkbook(final IAuthenticatedUser user, final IWorkbook workbook,
            final IMaterializedViewService.MaterializedViewStateForResource targetStateIfBtsDisabled) {
        final int objectId = workbook.getId();
        final int siteId = workbook.getSiteId();
        // disable it
        boolean disabled = storeObjectMaterializationState(objectId, siteId, targetStateIfBtsDisabled);
        // Telemetry, search reindexing, view expiry and the filter update happen only when the
        // stored state actually changed.
        if (disabled) {
            S_LOGGER.info("tableau-materialized-views: Disabled materialized views for objectId {} of siteId {}", objectId, siteId);
            final ISite site = m_siteService.getSite(siteId);

            // report telemetry
            m_telemetryReporter.reportMaterializedViewsStatusChange(site.getLuid(), workbook.getLuid(), false);

            // Don't bother looking at pending items if the workbook acceleration UI is disabled
            if (workbookAccelerationUIEnabled()) {
                m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                        IPendingSearchUpdate.IndexOperation.UPDATE, objectId);
            }

            storeSheetStats(siteId, objectId, null);

            m_mvDao.expireViewsOfObject(objectId);

            // Marks the workbook filter stale after views are expired. This does nothing under the
            // prototype flag.
            markObjectsBloomFilterStale();
        }

        // Delete any tasks still in queue
        m_dataAccelerationTaskManager.deleteMaterializeViewsTasks(user, null, ITask.TargetType.Workbook, objectId, siteId);

    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void cleanupMaterializedViewsForSite(final IAuthenticatedUser user, final int siteId) {
        if (user == null)
            return;
    }

    /**
     * @return true if state was changed.
     */
    private boolean storeObjectMaterializationStateWithoutLock(final int objectId, final int siteId, final IMaterializedViewService.MaterializedViewStateForResource targetState,
            final boolean requestToReenable) {

        try {
            MaterializedViewsObjectStatusEntity entity = m_materializationStatusDao.findBySiteIdAndObjectId(siteId, objectId);
            final boolean newEntity = entity == null;
            if (newEntity) {
                // Only Enabled creates a row. Disabling an object that has no row returns false,
                // so disableForWorkbook skips telemetry, expiry and the filter update.
                if (targetState != IMaterializedViewService.MaterializedViewStateForResource.Enabled) {
                    // only enabling creates a new entity
                    return false;
                }
                entity = new MaterializedViewsObjectStatusEntity(objectId, siteId);
            } else {
                if ( !MaterializedViewAdapterUtil.isStateTransitionValid(
                        entity.getState(), targetState, requestToReenable
                )) {
                    S_LOGGER.warn("tableau-materialized-views: state transition to state {} from its current state position of {} is not allowed; "
                            + "requested for objectId {} on siteId {}.", targetState.name() , entity.getState(), objectId, siteId);

                    return false;
                }
            }

            // State is stored as the enum ordinal. Reordering MaterializedViewStateForResource
            // would change what existing rows mean, and isMaterializedViewsEnabled compares
            // against these ordinals.
            entity.setState((short) targetState.ordinal());
            entity.setChangeTime(new Date());

            // Only a new entity is passed to persist here; a found entity is changed in place.
            if (newEntity) {
                m_materializationStatusDao.persist(entity);
            }
            return true;
        } catch (Exception sqlex) {
            S_LOGGER.error("tableau-materialized-views: error {} in storeObjectMaterializationStateWithoutLock for object id {} and site id {}",
                    sqlex.getLocalizedMessage(), objectId, siteId);
            return false;
        }
    }

    @Override
    public boolean storeObjectMaterializationState(final int objectId, final int siteId, final IMaterializedViewService.MaterializedViewStateForResource targetState) {
        return storeObjectMaterializationStateInternal(objectId, siteId, targetState, false);
    }

    private boolean storeObjectMaterializationState(final int objectId, final int siteId, final IMaterializedViewService.MaterializedViewStateForResource targetState, boolean requestToReenable) {
        return storeObjectMaterializationStateInternal(objectId, siteId, targetState, requestToReenable);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    private boolean storeObjectMaterializationStateInternal(final int objectId, final int siteId, final IMaterializedViewService.MaterializedViewStateForResource targetState,
            boolean requestToReenable
    ) {
        // its possible that there were many requests to set state so make sure here that
        // there is only one operation at a time
        m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", String.valueOf(siteId));

        return storeObjectMaterializationStateWithoutLock(objectId, siteId, targetState, requestToReenable);
    }

    /**
     * Get if the given site should materialize views.
     *
     * @param user
     *            The user who want to see if the site should generate materialized-views.
     * @param siteId
     *            The site id.
     * @return Returns if the given site should materialize views.
     *
     */
    @Override
    public boolean shouldMaterializeViewsForSite(IAuthenticatedUser user, int siteId) {
        if ( adaptiveDataAccelerationPrototype() ) {
            // Under the prototype flag every site qualifies, even one that does not exist.
            return true;
        }

        try {
            ISite site = m_siteService.getSite(user, siteId);
            // Every mode other than deprecated_disable counts as enabled.
            return site.getMaterializedViewsMode() != SiteMaterializedViewsMode.deprecated_disable.getValue();
        } catch (NotFoundException nex) {
            // A missing site yields false instead of propagating the exception.
            return false;
        }
    }

    public Collection<Integer> materializedObjectIdsForSite(final int siteId) {
        try {
            return m_materializationStatusDao.materializationEnabledObjectIdsForSite(siteId);
        } catch (Exception ex) {
            S_LOGGER.error("tableau-materialized-views: exception thrown during getting materialized object ids for site: {}", ex.getMessage());
            // Logs and rethrows, so callers still see the failure.
            throw ex;
        }
    }

    /**
     * Get all materialized object ids among the given ones for a given user's site.
     *
     * @param objectIds
     *            Object ids for which we wish to check if materialized views are generated
     * @param user
     *            The user for whom we want to get the materialized object ids
     * @return Returns the set of materialized object ids among the given ones.
     */
    public Set<Integer> getMaterializedObjectIds(final List<Integer> objectIds,
            final IAuthenticatedUser user) {
        try {
            // Results are limited to the user's site, and duplicate ids collapse in the set.
            return new HashSet<>(m_materializationStatusDao.findMaterializedObjectIdsByObjectIds(objectIds,
                    user.getSiteId()));
        } catch (Exception ex) {
            S_LOGGER.error("tableau-materialized-views: exception thrown during getting materialized object ids: {}", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Check if materialized views are enabled for the workbook.
     *
     * @param user
     *            The user making this query
     * @param objectId
     *            id of the object in question
     * @return true if the object has a materialized views status entity whose state
     *         is not disabled
     */
    public boolean isMaterializedViewsEnabled(final IAuthenticatedUser user, final int objectId )
    {
        MaterializedViewsObjectStatusEntity osEntity =
            m_materializationStatusDao.findBySiteIdAndObjectId(user.getSiteId(), objectId);

        // A missing row counts as not enabled. Any stored state other than Disabled counts as
        // enabled.
        return ( osEntity != null )
            && ( osEntity.getState() != IMaterializedViewService.MaterializedViewStateForResource.Disabled.ordinal() )
        ;
    }

    @Deprecated
    public void handleObjectWebAuthoringSave(final IAuthenticatedUser user, final int objectId, final Date modifiedDate, final MaterializedViewTriggerEvent triggerEvent) {
        materializeObjectOnBackgrounder(user, objectId, triggerEvent, false);
    }

    private ByteArrayOutputStream serializeBloomFilter (final BloomFilter<Integer> bloomFilter,
        final BloomFilterType bloomFilterType)
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        try {
            bloomFilter.writeTo(byteOutputStream);
        } catch (IOException e) {
            S_LOGGER.error("tableau-materialized-views: error in writing materialized-views {} bloom filter to byte output stream: {}", bloomFilterType.name(), e.getMessage());
            // Returns null when the filter cannot be written.
            byteOutputStream = null;
        }
        return byteOutputStream;
    }

    private void buildAndSaveBloomFilterType (final Collection<Integer> ids, final BloomFilterType bloomFilterType )
    {
        // Nothing is built or stored when ids is null or empty, or when the type is neither Site
        // nor Workbook. In that case the previously stored filter bytes stay as they are.
        if ( !CollectionUtils.isEmpty(ids) &&
             ( ( bloomFilterType == BloomFilterType.Site ) ||  ( bloomFilterType == BloomFilterType.Workbook ) ) )
        {
            // Workbook filters are sized for at least 500 ids, site filters for exactly the ids
            // given. With 3 workbook ids the filter is still built for 500, and with 800 ids it is
            // built for 800. The false-positive rate is fixed at 1e-7.
            int estimatedNumberOfInsertions = ( bloomFilterType == BloomFilterType.Workbook ) ? 500 : 0;
            BloomFilter<Integer> bloomFilter = BloomFilter.create(Funnels.integerFunnel(), Math.max(ids.size(), estimatedNumberOfInsertions), 1e-07);
            for (Integer id : ids) {
                bloomFilter.put(id);
            }

            ByteArrayOutputStream byteOutputStream =
                serializeBloomFilter(bloomFilter, bloomFilterType);

            // The type key is the enum ordinal as a short. It must match the key that
            // markBloomFilterStale uses for the same type.
            persistBloomFilter(byteOutputStream.toByteArray(), (short)(bloomFilterType.ordinal()));
        }
    }

    public boolean haveMaterializedViewsForObject(final int objectId, final int siteId) {
        BloomFilter<Integer> sitesBF = m_sitesBloomFilter.get();
        if (sitesBF == null) {
            return false;
        }

        BloomFilter<Integer> wbIdsBF = m_workbooksBloomFilter.get();
        if (wbIdsBF == null) {
            return false;
        }

        // The two filters are checked separately, so a site id and a workbook id that each appear
        // in some enabled pair give true even if they were never enabled together. A false result
        // is certain for ids that were put in; a true result is only probable.
        return (sitesBF.mightContain(siteId) && wbIdsBF.mightContain(objectId));
    }


    /**
     * @param byteArray Byte array representation of the bloom filter
     * @param bloomFilterType The type of the bloom filter
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void persistBloomFilter(final byte[] byteArray, final short bloomFilterType) {
        try {
            // make sure that this method really updating data
            assert TransactionSynchronizationManager.getCurrentTransactionName() != null;

            int updatedRows = m_mvDao.updateBloomFilter(byteArray, bloomFilterType);
            // One row per filter type is expected. Any other count is only logged, and the method
            // returns normally.
            if (updatedRows != 1) {
                S_LOGGER.warn("tableau-materialized-views: DEV: expecting that number of update rows {} is 1, though for type {}", updatedRows, bloomFilterType);
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so a failed store does not reach the caller and
            // does not trigger rollbackFor.
            S_LOGGER.error("tableau-materialized-views: error in storing bloom filter of type {}: {}", bloomFilterType, ex);
        }
    }

}
