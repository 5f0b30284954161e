package com.elverel.domain.materializedviews.service;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.util.MaterializedViewTelemetryReporter;
import com.elverel.domain.materializedviews.util.MaterilaizedViewDelayedJobForWebAuthoringParams;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * User facing functions to enable materialized views for workbooks and
 * to manage materialized views background jobs.
 */
@Service
public class MaterializedViewService implements IMaterializedViewService {

    private static final Logger S_LOGGER;

    private final IAppConfig m_app;

    private final IMaterializedViewsObjectStatusDao m_materializationStatusDao;

    private final ILockService m_lockingService;

    private final ISiteService m_siteService;

    private final IAuthorizationService m_authorizationService;

    private final ScheduledExecutorService m_taskScheduledBuilder;

    private Map<Integer, MaterilaizedViewDelayedJobForWebAuthoringParams> m_delayedWebAuthoringJobParamsMap;

    private ReentrantLock m_webAuthoringJobsLock;

    private final MaterializedViewTelemetryReporter m_telemetryReporter;

    @Autowired private IWorkbookService m_workbookService;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;

    private void startWebAuthoringDelayQueuingThread() {
        // Outside the VizQL server this method schedules no drain task for the held web-authoring
        // jobs.
        if (!runningInVizqlServer()) {
            return;
        }
        // use the smaller between site session timeout and a configured hold window
        long delay = Math.min(
                m_app.getInt("materializedViews.WebAuthoringBatchHoldMinutes"),
                m_app.getLong("vizqlserver.session.expiry.timeout"));
        // The hold window is the smaller of the two settings, both read as minutes, in millis:
        // hold 15 and expiry 30 give 15 * 60 * 1000 = 900000 ms. A result of zero or less falls
        // back to 10 minutes, 600000 ms.
        long webAuthoringBatchHoldInMillis = (delay <= 0) ? 10 * 60 * 1000L :
                delay * 60 * 1000;

        // The scan runs first at once and then once per window, so a held job waits at least one
        // window after its last change and up to almost two. For example, with a 10 minute window,
        // a change at minute 1 has a deadline of minute 11; it is not yet due at the minute 10
        // scan, so it is queued at minute 20.
        m_taskScheduledBuilder.scheduleAtFixedRate(new Runnable() {
            /*
             * every batch hold time window, queue one job per workbook
             * whose hold window has expired
             */
            @Override
            public void run() {
                List<MaterilaizedViewDelayedJobForWebAuthoringParams> paramsList = new ArrayList<>();
                // collect expired jobs under the lock
                try {
                    // Expired entries are collected and removed in one pass under the lock. A
                    // change that arrives during the scan either lands before removal and is
                    // queued now, or lands after it and starts a new hold.
                    m_webAuthoringJobsLock.lock();

                    if (m_delayedWebAuthoringJobParamsMap.size() > 0) {
                        S_LOGGER.info(
                                "tableau-materialized-views: queuing materialization for the following workbooks in web authoring mode with workbook id's {}, data size {}",
                                m_delayedWebAuthoringJobParamsMap.keySet(), m_delayedWebAuthoringJobParamsMap.size());
                    }

                    Iterator<Map.Entry<Integer, MaterilaizedViewDelayedJobForWebAuthoringParams>> jobParamsIterator =
                            m_delayedWebAuthoringJobParamsMap.entrySet().iterator();
                    while (jobParamsIterator.hasNext()) {
                        MaterilaizedViewDelayedJobForWebAuthoringParams params = jobParamsIterator.next().getValue();
                        // hold each job for the batch hold window after its last change
                        Instant deadline = params.getChangeTimestamp().toInstant()
                                .plusMillis(webAuthoringBatchHoldInMillis);
                        // An entry is due only once its deadline is strictly earlier than the
                        // current time.
                        if (deadline.isBefore(Instant.now())) {
                            // outside of the hold window. ready to queue job to backgrounder
                            paramsList.add(params);
                            jobParamsIterator.remove();
                        }
                    }
                } finally {
                    m_webAuthoringJobsLock.unlock();
                }
                // Queuing happens after the lock is released, so backgrounder and database work
                // never blocks callers that add entries. Each entry was already removed from the
                // map, so one whose queuing fails is logged and not put back.
                for (MaterilaizedViewDelayedJobForWebAuthoringParams params : paramsList) {
                    int objectId = params.getObjectId();
                    try {
                        m_singleSiteQueryHandler.makeSingleSiteQuery(params.getUser().getSiteId(),
                                () -> {
                                    queueJobForObjectWebAuthoringToBackgrounder(params, objectId);
                                    return null;
                                });
                        S_LOGGER.debug("tableau-materialized-views: web authoring job queued: workbookId: {}", objectId);
                    } catch (Exception ex) {
                        S_LOGGER.error("tableau-materialized-views: failed to queue web authoring job: workbookId {}", objectId);
                    }
                }
            }
        }, 0, webAuthoringBatchHoldInMillis, TimeUnit.MILLISECONDS);
    }

    @Transactional(rollbackFor = Exception.class)
    private void queueJobForObjectWebAuthoringToBackgrounder(MaterilaizedViewDelayedJobForWebAuthoringParams params, int objectId) {
        queueMaterializeViewsJob(objectId, params.getUser(),
                params.getChangeTimestamp(), MaterializedViewTriggerEvent.WebAuthor);
    }

    private boolean queueJobForObjectWebAuthoring(int objectId, Date changeTimestamp,
            IAuthenticatedUser user) {
        // updates the hold map, only when the new change timestamp is later than the current one
        try {
            m_webAuthoringJobsLock.lock();
            // A change that is equal to or older than the held one is dropped and returns false. A
            // newer change replaces the entry, which moves its hold deadline later.
            if (m_delayedWebAuthoringJobParamsMap.containsKey(objectId) &&
                    !changeTimestamp.toInstant().isAfter(m_delayedWebAuthoringJobParamsMap.get(objectId).getChangeTimestamp().toInstant())) {
                // do not queue, the held job for the objectId is not older than this change
                return false;
            }

            m_delayedWebAuthoringJobParamsMap.put(objectId,
                    new MaterilaizedViewDelayedJobForWebAuthoringParams(
                        ITask.TargetType.Workbook.name(),
                        user, objectId, changeTimestamp));

        } finally {
            // The nested finally makes sure the lock is released even if the logging throws.
            try {
                if (m_delayedWebAuthoringJobParamsMap.size() > 0) {
                    S_LOGGER.info(
                        "tableau-materialized-views: web authoring materialization data map current state with workbook id's {}, data size {}",
                        m_delayedWebAuthoringJobParamsMap.keySet(), m_delayedWebAuthoringJobParamsMap.size());
                }
            } finally {
                m_webAuthoringJobsLock.unlock();
            }
        }
        return true;
    }

    @Override
    public boolean isObjectEnabledForMaterializedViews(int objectId, int siteId) {
        // In prototype mode, enablement means having at least one enabled sheet; an empty or null
        // list counts as not enabled.
        if (adaptiveDataAccelerationPrototype()) {
            List<Integer> sheets =
                    m_adaptiveDataAccelerationService.getEnabledSheets(objectId, siteId);
            return !CollectionUtils.isEmpty(sheets);
        }

        MaterializedViewsObjectStatusEntity currentStatus = m_singleSiteQueryHandler
                .makeSingleSiteQuery(siteId,
                    () -> m_materializationStatusDao.findBySiteIdAndObjectId(siteId, objectId));

        // A missing status row counts as not enabled, and so does a Disabled one.
        return currentStatus != null && currentStatus.getState() !=
                MaterializedViewStateForResource.Disabled.getValue();
    }
    @Deprecated
    public void handleObjectPublish(IAuthenticatedUser user, int objectId, Date changeTimestampFromDB, MaterializedViewTriggerEvent trigger)
    {
        // The change timestamp is not used; all three deprecated handlers pass the same arguments
        // through.
        materializeObjectOnBackgrounder(user, objectId, trigger, false);
    }

    @Deprecated
    public void handleObjectSubscriptionThruWorker(IAuthenticatedUser user, int objectId, Date changeTimestampFromDB, MaterializedViewTriggerEvent trigger) {
        materializeObjectOnBackgrounder(user, objectId, trigger, false);
    }

    @Deprecated
    public void handleObjectDataSourceChange(IAuthenticatedUser user, int objectId, Date changeTimestampFromDB, MaterializedViewTriggerEvent trigger) {
        materializeObjectOnBackgrounder(user, objectId, trigger, false);
    }

    @Override
    @Transactional(rollbackFor  = Exception.class)
    @Instrumented("service.materializedViewService.handleObjectDeletion")
    public void handleObjectDeletion(IAuthenticatedUser user, int objectId, int siteId, Date objectDeletionTimestamp,
            MaterializedViewTriggerEvent triggerType) {

        S_LOGGER.info("tableau-materialized-views: Disabling materialized views for objectId {} of siteId {}",objectId,
                siteId);
        // Deletion stores the Disabled state instead of removing the status row, so later lookups
        // report the object as not enabled.
        storeObjectMaterializationState(objectId, siteId, MaterializedViewStateForResource.Disabled);
    }

    @Transactional(rollbackFor = Throwable.class, propagation =  Propagation.REQUIRED)
    public void enableMaterializedViewsForObject(IAuthenticatedUser user, int objectId,
            boolean shouldMaterializeNow, Set<Integer> viewIds) {
        // The public entry always targets the Enabled state.
        enableMaterializedViewsForObject(user, objectId, shouldMaterializeNow, viewIds,
                MaterializedViewStateForResource.Enabled);
    }

    private void enableMaterializedViewsForObject(IAuthenticatedUser user, int objectId,
            boolean shouldMaterializeNow, Set<Integer> viewIdsToEnable,
            MaterializedViewStateForResource targetState) {
        // get workbook to find site id
        IWorkbook workbook = m_workbookService.getWorkbook(user, objectId);
        if (workbook == null) {
            throw new MaterializedViewException(
                    MaterializedViewErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("Workbook with objectId %s not found.", objectId));
        }
        int siteId = workbook.getSiteId();
        ISite site = m_siteService.getSite(user, siteId);

        AdaptiveDataAccelerationService.WorkbookDataConnectionStats workbookDataConnectionStats =
                m_adaptiveDataAccelerationService.findWorkbookDataConnectionStats(user, workbook.getId());

        // Lock per site so that enablement does not run in parallel at the same site
        m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable",
                new String[] { String.valueOf(site.getId()) });

        ImmutablePair<Set<Integer>, Set<Integer>> viewIdsPair =
                chooseViewIdsToEnableByQuota(siteId, objectId, viewIdsToEnable);
        Set<Integer> viewIdsCannotEnable = viewIdsPair.getRight();
        viewIdsToEnable = viewIdsPair.getLeft();

        verifyPrerequisitesForEnablement(user, site, workbook, viewIdsToEnable,
                workbookDataConnectionStats);

        if (adaptiveDataAccelerationPrototype()) {
            m_adaptiveDataAccelerationService.enableForWorksheets(user, siteId, objectId,
                    viewIdsToEnable, workbookDataConnectionStats.usesExtractsOnly(),
                    shouldMaterializeNow, targetState);
            // Raised only after enableForWorksheets has run. When called through the public
            // overload, rollbackFor = Throwable makes this exception roll back that transaction.
            if (!CollectionUtils.isEmpty(viewIdsCannotEnable)) {
                throw new MaterializedViewException(
                        MaterializedViewErrorCode.SHEET_LIMIT_REACHED,
                        String.format("tableau-materialized-views: cannot enable views %s as sheet limit is reached",
                                viewIdsCannotEnable));
            }
        } else {
            // Requested views are ignored here; enablement is always workbook-wide.
            if (!CollectionUtils.isEmpty(viewIdsToEnable)) {
                S_LOGGER.warn(
                    "tableau-materialized-views: non empty viewIds {} while feature flag AdaptiveDataAccelerationPrototype is off when enabling materialized views for site id {}, workbook id {}",
                    viewIdsToEnable, siteId, objectId);
            }
            enableForWorkbook(user, site, workbook, workbookDataConnectionStats,
                        shouldMaterializeNow, targetState);
        }
    }

    private ImmutablePair<Set<Integer>, Set<Integer>> chooseViewIdsToEnableByQuota(int siteId,
            int workbookId, Set<Integer> viewIds) {
        Set<Integer> viewIdsCannotEnable = null;
        if (adaptiveDataAccelerationPrototype()) {
            // A null viewIds means every view of the workbook; they are listed as the site's
            // service process user instead of the caller.
            if (viewIds == null) {
                viewIds = new HashSet<>(m_workbookService.getViewIdsForInternalOperation(
                        m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
                        Collections.singletonList(workbookId), -1, Integer.MAX_VALUE));
            }
            // The remaining number of sheets that can be enabled at this site.
            int enableQuota = m_adaptiveDataAccelerationService.findSheetEnableQuota(siteId);
            // A quota of zero or less rejects the whole request before any views are split off.
            if (enableQuota <= 0) {
                throw new MaterializedViewException(
                        MaterializedViewErrorCode.SHEET_LIMIT_REACHED,
                        String.format("tableau-materialized-views: cannot enable views %s as sheet limit is reached",
                                viewIds));
            }
            viewIdsCannotEnable = new HashSet<>();
            Iterator<Integer> iterator = viewIds.iterator();
            // Trims viewIds down to the quota by moving elements into viewIdsCannotEnable; which
            // views are kept follows the set's iteration order, so for a HashSet it is arbitrary.
            // For example, quota 3 with 5 requested views moves 2 of them. A non-null set passed
            // in by the caller is changed in place.
            while (enableQuota < viewIds.size()) {
                viewIdsCannotEnable.add(iterator.next());
                iterator.remove();
            }
        }
        // When the prototype flag is off, viewIds is returned as passed and the right-hand set is
        // null.
        return ImmutablePair.of(viewIds, viewIdsCannotEnable);
    }

    private void verifyPrerequisitesForEnablement(IAuthenticatedUser user, ISite site,
            IWorkbook workbook, Set<Integer> viewIds,
            AdaptiveDataAccelerationService.WorkbookDataConnectionStats workbookDataConnectionStats) {
        // Checks run in order: site active, caller authorized, connections supported, site mode.
        // The first failure throws and stops the rest.
        if (site.getStatus() != ISite.Status.active) {
            throw new MaterializedViewException(
                    MaterializedViewErrorCode.SITE_IS_NOT_ACTIVE,
                    "tableau-materialized-views: site is not active.");
        }
        assertUserAuthorizedToChangeMaterializedViewsSetting(user, site, workbook.getOwnerId());
        verifyDataConnectionsSupported(user, workbook, workbookDataConnectionStats);
        verifySiteMaterializationMode(site);
        if (adaptiveDataAccelerationPrototype()) {
            // Site and system admins skip the disallowed-view check. The freshness policy check
            // applies to everyone.
            if (!isSystemOrSiteAdmin(user, site.getId())) {
                // only system or site admins may enable disallowed views
                m_adaptiveDataAccelerationService.assertNoDisallowedViews(site.getId(), workbook.getId(), viewIds);
            }

            m_adaptiveDataAccelerationService.assertDataFreshnessPolicySupported(workbook.getId(), site.getId());
        }
    }

    private void verifySiteMaterializationMode(ISite site) {
        // In prototype mode the site-level mode is not consulted. Otherwise only
        // deprecated_disable is rejected.
        if (adaptiveDataAccelerationPrototype()) {
            return;
        }

        short siteMode = site.getMaterializedViewsMode();
        if (siteMode == SiteMaterializedViewsMode.deprecated_disable.getValue()) {
            throw new MaterializedViewException(
                    MaterializedViewErrorCode.SITE_IS_NOT_ENABLED_FOR_MATERIALIZED_VIEWS,
                    "tableau-materialized-views: the site is not enabled for materialized views");
        }
    }

    private void enableForWorkbook(IAuthenticatedUser user, ISite site, IWorkbook workbook,
            AdaptiveDataAccelerationService.WorkbookDataConnectionStats workbookDataConnectionStats, boolean shouldMaterializeNow,
            MaterializedViewStateForResource targetState) {
        int siteId = site.getId();
        int workbookId = workbook.getId();

        // Telemetry, search indexing and bloom filter updates only run when this call returns
        // true.
        boolean enabled = storeObjectMaterializationState(workbookId, siteId,
                targetState);
        if (enabled) {
            S_LOGGER.info("tableau-materialized-views: Enabled materialized views for workbookId {} of siteId {}",
                    workbookId, siteId);

            // report the status change to telemetry
            m_telemetryReporter.reportMaterializedViewsStatusChange(site.getLuid(),
                    workbook.getLuid(), true,
                    workbookDataConnectionStats.getNumEmbeddedExtractConnections(),
                    workbookDataConnectionStats.getNumEmbeddedLiveConnections(),
                    workbookDataConnectionStats.getNumPublishedExtractConnections(),
                    workbookDataConnectionStats.getNumPublishedLiveConnections());

            if (workbookAccelerationUIEnabled()) {
                m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                        SearchIndexEntityType.WORKBOOK,
                        IPendingSearchUpdate.IndexOperation.UPDATE, workbookId);
            }

            markObjectsBloomFilterStale();

            // Bloom filters are updated right away only when materialization was asked for now.
            // Otherwise they are only marked stale.
            if (shouldMaterializeNow) {
                updateBloomFiltersIfNeeded();
            }
        }
        // Extract-only workbooks get a job only when the stored state is Enabled. All other
        // workbooks get one whenever the state is anything but Disabled.
        boolean noNeedToRematerializeIfMaterialized = workbookDataConnectionStats.usesExtractsOnly();
        if (shouldMaterializeNow) {
            MaterializedViewStateForResource state =
                    getMaterializedViewState(siteId, workbookId);
            if ((noNeedToRematerializeIfMaterialized && MaterializedViewStateForResource.Enabled == state) ||
                (!noNeedToRematerializeIfMaterialized && MaterializedViewStateForResource.Disabled != state)) {
                queueMaterializeViewsJob(workbookId, user, new Date(), MaterializedViewTriggerEvent.SiteSubscribed);
            }
        }
    }

    private void verifyDataConnectionsSupported(IAuthenticatedUser user, IWorkbook workbook,
            AdaptiveDataAccelerationService.WorkbookDataConnectionStats workbookDataConnectionStats) {
        int workbookId = workbook.getId();
        int siteId = workbook.getSiteId();

        // refuse workbooks whose extract encryption state is not supported
        if (!m_adaptiveDataAccelerationService.encryptionStateSupported(user, workbook,
                workbookDataConnectionStats)) {
            throw new MaterializedViewException(
                    MaterializedViewErrorCode.ENCRYPTED_EXTRACTS_NOT_SUPPORTED,
                    "Materialized views feature currently does not support workbooks with encrypted extracts");
        }

        // An embedded credential is required only when the workbook has connections other than
        // extracts.
        if (!workbookDataConnectionStats.usesExtractsOnly() &&
                !m_adaptiveDataAccelerationService.credentialEmbedded(siteId, workbookId,
                        workbook.getOwnerId())) {
            throw new MaterializedViewException(
                    MaterializedViewErrorCode.MISSING_CREDENTIAL,
                    String.format(
                            "tableau-materialized-views: missing credential for workbook %s",
                            workbookId));
        }
    }

    /**
     * Either returns true or throws; it never returns false.
     */
    public boolean isUserAllowedToCreateMaterializeViewsTask(IAuthenticatedUser user, int targetId,
            ITask.TaskType taskType) {
        IWorkbook workbook = m_workbookService.getWorkbook(user, targetId);
        if (workbook == null) {
            throw new MaterializedViewException(MaterializedViewErrorCode.WORKBOOK_NOT_FOUND,
                    String.format(
                            "tableau-materialized-views: workbook with id %s not found.",
                            targetId));
        }
        ISite site = m_siteService.getSite(user, workbook.getSiteId());
        // Throws when the user may not change the setting for this workbook's owner on this site.
        assertUserAuthorizedToChangeMaterializedViewsSetting(user, site,
                workbook.getOwnerId());
        return true;
    }
}
