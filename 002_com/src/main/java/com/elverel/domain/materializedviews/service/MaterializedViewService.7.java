package com.elverel.domain.materializedviews.service;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.MaterializedViewParams;
import com.elverel.domain.materializedviews.MaterializedViewsJobStats;
import com.elverel.domain.materializedviews.MaterializedViewsSiteSettings;
import com.elverel.domain.materializedviews.UnsupportedDatasourceType;
import com.elverel.domain.materializedviews.dao.IMaterializeViewJobSosDirectoryDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsBloomFiltersDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsConnectionDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializeViewJobSosDirectoryEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsBloomFiltersEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsConnectionEntity;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.util.MaterializedViewJobManager;
import com.elverel.domain.materializedviews.util.MaterilaizedViewDelayedJobForWebAuthoringParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class MaterializedViewService implements IMaterializedViewService
{
    private static final Logger S_LOGGER;

    private final IAppConfig m_app;

    // DAOs
    private final IMaterializeViewJobSosDirectoryDao m_materializationJobSosMappingDao;
    private final IMaterializedViewsObjectStatusDao m_materializationStatusDao;
    private final IMaterializedViewsBloomFiltersDao m_bloomFilterDao;
    private final IMaterializedViewsConnectionDao m_mvConnDao;
    private final IMaterializedViewDao m_mvDao;
    // Job manager
    private final MaterializedViewJobManager m_jobManager;
    private final ILockService m_lockingService;

    @Autowired
    private IWorkbookService m_workbookService;

    private final DataAccelerationTaskManager m_dataAccelerationTaskManager;

    private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;

    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
    public void allowOrDisAllowMaterializedViewsForObject(IAuthenticatedUser user, int objectId, Set<Integer> viewIds,
        boolean allowAcceleration
    )
    {
        // The body runs through the Spring transaction aspect in a REQUIRED transaction, which
        // rolls back on any Throwable.
        AbstractTransactionAspect transactionaspect = AnnotationTransactionAspect.aspectOf();
        MaterializedViewService$AjcClosure37 materializedviewservice$ajcclosure37 = new MaterializedViewService$AjcClosure37(new Object[] {
            this, user, Conversions.intObject(objectId), viewIds, Conversions.booleanObject(allowAcceleration)
        });
        transactionaspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
            materializedviewservice$ajcclosure37, ajc$tjp_17);
    }

    public Collection<MaterializedViewsJobStats> getMaterializedViewsJobStats(int siteId, Collection<Integer> viewIds,
        Date earliest
    )
    {
        return m_adaptiveDataAccelerationService.getAccelerationJobStats(siteId, viewIds, earliest);
    }

    public boolean dataFreshnessPolicySupported(IAuthenticatedUser user, int viewId)
    {
        // The view is loaded on behalf of the user, and its own site and workbook ids decide the
        // answer, not any site id from the caller.
        IView view = m_workbookService.getView(user, viewId);
        return m_adaptiveDataAccelerationService.dataFreshnessPolicySupported(view.getSiteId(), view.getWorkbookId());
    }

    public MaterializedViewsSiteSettings updateSiteAdminAccelerationSettings(int siteId,
        MaterializedViewsSiteSettings newSiteSettings
    )
    {
        // The log records the settings returned by the update, which may differ from the values
        // passed in.
        MaterializedViewsSiteSettings updatedSettings = updateViewsLimitSiteSettings(siteId, newSiteSettings);
        S_LOGGER.info(
            "tableau-materialized-views: updated site setting to limit_enabled: {}, sheet_limit: {}, for siteId {}",
            updatedSettings.getViewsLimitPerSiteForAccelerationEnabled(),
            updatedSettings.getViewsLimitPerSiteForAcceleration(), siteId);
        return updatedSettings;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
    private MaterializedViewsSiteSettings updateViewsLimitSiteSettings(int siteId,
        MaterializedViewsSiteSettings newSiteSettings
    )
    {
        // The transaction aspect is invoked directly here, so the transaction applies even though
        // the method is private and called from inside this class.
        AbstractTransactionAspect transactionaspect = AnnotationTransactionAspect.aspectOf();
        MaterializedViewService$AjcClosure39 materializedviewservice$ajcclosure39 = new MaterializedViewService$AjcClosure39(new Object[] {
            this, Conversions.intObject(siteId), newSiteSettings
        });
        return (MaterializedViewsSiteSettings) transactionaspect
            .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                materializedviewservice$ajcclosure39, ajc$tjp_18);
    }

    private void verifyViewsLimitAccelerationSiteSettings(int siteId,
        MaterializedViewsSiteSettings newSiteSettings
    )
    {
        // A null settings object or a null enabled flag is rejected. An explicit FALSE skips every
        // limit check, so the limit value may then be null.
        if (newSiteSettings == null || newSiteSettings.getViewsLimitPerSiteForAccelerationEnabled() == null) {
            throw new MaterializedViewException(MaterializedViewErrorCode.MISSING_SITE_SHEET_LIMIT_SETTING,
                "tableau-materialized-views: Received null parameters to update views limit per site for acceleration");
        } else if (Boolean.FALSE.equals(newSiteSettings.getViewsLimitPerSiteForAccelerationEnabled())) {
            return;
        }
        Integer newViewsLimitPerSiteForAcceleration = newSiteSettings.getViewsLimitPerSiteForAcceleration();

        if (newViewsLimitPerSiteForAcceleration == null) {
            throw new MaterializedViewException(MaterializedViewErrorCode.MISSING_SITE_SHEET_LIMIT_SETTING,
                "tableau-materialized-views: Received null site view limit parameter to update views limit per site for acceleration");
        }

        int numOfEnabledSheets = m_adaptiveDataAccelerationService.findNumberOfEnabledSheets(siteId);

        // The limit may equal the current count but not fall below it. For example, with 10
        // enabled sheets a limit of 10 passes and a limit of 9 throws
        // SITE_SHEET_LIMIT_SETTING_TOO_LOW.
        if (newViewsLimitPerSiteForAcceleration < m_adaptiveDataAccelerationService.findNumberOfEnabledSheets(siteId)) {
            throw new MaterializedViewException(MaterializedViewErrorCode.SITE_SHEET_LIMIT_SETTING_TOO_LOW,
                String.format(
                    "tableau-materialized-views: Received view limit %d that is lower than current number of enabled sheets %d",
                    newViewsLimitPerSiteForAcceleration, numOfEnabledSheets));
        }
        return;
    }

    public MaterializedViewsSiteSettings fetchSiteAdminAccelerationSettings(int siteId)
    {
        return fetchViewsLimitSiteSettings(siteId);
    }

    /**
     * This is a read-only transaction, and an Exception thrown from the body does not mark it for
     * rollback.
     */
    @Transactional(
        readOnly = true,
        noRollbackFor = Exception.class,
        propagation = Propagation.REQUIRED
    )
    public MaterializedViewsSiteSettings fetchViewsLimitSiteSettings(int siteId)
    {
        AbstractTransactionAspect transactionaspect = AnnotationTransactionAspect.aspectOf();
        MaterializedViewService$AjcClosure41 materializedviewservice$ajcclosure41 = new MaterializedViewService$AjcClosure41(new Object[] {
            this, Conversions.intObject(siteId)
        });
        return (MaterializedViewsSiteSettings) transactionaspect
            .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                materializedviewservice$ajcclosure41, ajc$tjp_19);
    }

    private MaterializedViewsSiteSettings formViewsLimitDataResponseHelper(int limitPerSite)
    {
        if (limitPerSite == -1) {
            // No limit stored for the site: report the limit as disabled with the default on-prem limit
            return new MaterializedViewsSiteSettings(false,
                m_app.getInt("materializedViews.DefaultTableauOnPremViewsLimitPerSite"));
        }

        // Any value other than -1, including 0, is reported as an enabled limit.
        return new MaterializedViewsSiteSettings(true, limitPerSite);
    }

    private boolean isOnPrem()
    {
        // The server counts as on-prem only when neither flag is true. A missing property counts
        // as false.
        return !m_app.getProperty("saas.enabled", Boolean.class).orElse(false)
            && !m_app.getProperty("public.enabled", Boolean.class).orElse(false);
    }

    public boolean viewAllowedToAccelerateByAdmin(int viewId)
    {
        return m_adaptiveDataAccelerationService.viewAllowedToAccelerateByAdmin(viewId);
    }

    @Override
    public void handleDataFreshnessPolicyChange(IAuthenticatedUser user, int workbookId)
    {
        m_adaptiveDataAccelerationService.handleDataFreshnessPolicyUpdate(user, workbookId);
    }

    public List<UnsupportedDatasourceType> findUnsupportedDatasourceTypes(IAuthenticatedUser user, Integer viewId)
    {
        return m_adaptiveDataAccelerationService.findUnsupportedDatasourceTypes(user, viewId);
    }

    public int findNumOfEnabledSheets(int siteId)
    {
        return m_adaptiveDataAccelerationService.findNumberOfEnabledSheets(siteId);
    }

    public List<DataAccelerationInfo> findAllowedAccelerationStateInfoForViews(Set<Integer> viewIds)
    {
        return m_adaptiveDataAccelerationService.findAllowedAccelerationStateInfoForViews(viewIds);
    }

    public Boolean isAccelerationRecommendedForView(Integer viewId)
    {
        return m_adaptiveDataAccelerationService.isAccelerationRecommendedForView(viewId);
    }

    static final boolean persistMaterializedViews_aroundBody0(MaterializedViewService service, IAuthenticatedUser user,
        List<MaterializedViewParams> viewParamsList
    )
    {
        // A null or empty list persists nothing, takes no lock and reports false.
        if (viewParamsList == null || viewParamsList.isEmpty()) {
            return false;
        }

        // The lock key is the site id plus the object id of the first entry only, so every entry
        // in one call is treated as belonging to that object. The queue and deletion paths use the
        // same "MaterializedViewsStatusTable" key shape, so they wait on each other for the same
        // object.
        int objectId = viewParamsList.get(0).getObjectId();
        service.m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", new String[] {
            String.valueOf(user.getSiteId()),
            String.valueOf(objectId)
        });

        // check if object is not disabled after requesting lock
        if (!service.isObjectEnabledForMaterializedViews(objectId, user.getSiteId())) {
            return false;
        }
        // Only the first entry's trigger time is compared. If newer materialized views already
        // exist for the object, nothing from this batch is written and false is returned.
        if (service.containsNewerMaterializedViews(objectId, viewParamsList.get(0).getJobTriggerTime())) {
            return false;
        }
        // Connections are persisted in a first pass so that datasourceConnectionMap is filled
        // before any entity is written. The second loop reads that map, so the two loops must not
        // be merged or reordered.
        Set<String> datasourcesWithFullConnections = service.findFullConnectionDatasources(viewParamsList);
        Map<String, MaterializedViewsConnectionEntity> datasourceConnectionMap = new HashMap<>();
        for (MaterializedViewParams viewParams : viewParamsList) {
            // Entries with an empty query file name get no connection row, but the second loop
            // still persists an entity for them.
            if (viewParams.getQueryFileName().isEmpty()) {
                continue;
            }
            service.persistMaterializedViewConnection(viewParams, datasourceConnectionMap,
                datasourcesWithFullConnections, user.getSiteId());
        }

        for (MaterializedViewParams viewParams : viewParamsList) {
            service.persistMaterializedViewEntity(viewParams, datasourceConnectionMap, user.getSiteId());
        }
        return true;
    }

    static final int deleteOrphanMVConns_aroundBody2(MaterializedViewService service)
    {
        return service.m_mvConnDao.deleteOrphanEntries(5000);
    }

    static final int lockSosId_aroundBody4(MaterializedViewService service, IAuthenticatedUser user, int objectId,
        String objectRev, String sosId
    )
    {
        // This records the directory in a table row; it does not use the lock service. The
        // returned row id is the handle that unlockSosId later passes to deleteById.
        MaterializeViewJobSosDirectoryEntity materializeViewSosMapping = new MaterializeViewJobSosDirectoryEntity();
        materializeViewSosMapping.setSiteId(user.getSiteId());
        materializeViewSosMapping.setMaterializedQueryDirectorySosId(sosId);
        materializeViewSosMapping.setWorkbookId(objectId);
        materializeViewSosMapping.setWorkbookRevision(objectRev);
        materializeViewSosMapping.setSavedAt(new Date());
        service.m_materializationJobSosMappingDao.persist(materializeViewSosMapping);
        // The id is read after persist, so it is whatever value persist assigned to the entity.
        return materializeViewSosMapping.getId();

    }

    static final void unlockSosId_aroundBody6(MaterializedViewService service, IAuthenticatedUser user, int rowIdInTable)
    {
        service.m_materializationJobSosMappingDao.deleteById(rowIdInTable);
    }

    static final void queueJobForWorkbook_aroundBody8(MaterializedViewService service, int workbookId, IAuthenticatedUser user,
        Date changedAt, IMaterializedViewService.MaterializedViewTriggerEvent event
    )
    {
        // The status-table lock is taken before queueing, because
        // storeObjectMaterializationStateWithoutLock relies on the caller already holding it.
        service.m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", new String[] {
            String.valueOf(user.getSiteId()),
            String.valueOf(workbookId)
        });
        // Failures while queueing are only logged, so callers never see an exception from this
        // path.
        try {
            // Queues the job and records the object's state as submitted
            if (event == IMaterializedViewService.MaterializedViewTriggerEvent.WebAuthoringSave) {
                service.queueJobForObjectWebAuthoring(workbookId, changedAt, user);
            } else if (service.m_jobManager.queueMaterializedViewsJob(workbookId, changedAt, user, event, null)) {
                service.storeObjectMaterializationStateWithoutLock(workbookId,
                    user.getSiteId(), IMaterializedViewService.MaterializedViewStateForResource.JobSubmitted, false);
            }
        } catch (Exception e) {
            S_LOGGER.error(
                "tableau-materialized-views: exception during submitting job for event {} for workbook id: {}." +
                    " Exception message: {}",
                event.name(),
                workbookId, e);
        }
    }

    static final void queueJobForObjectWebAuthoringToBackgrounder_aroundBody10(MaterializedViewService service,
        MaterilaizedViewDelayedJobForWebAuthoringParams params, int objectId
    )
    {
        IAuthenticatedUser user = params.getUser();
        int siteId = user.getSiteId();

        // The prototype path queues through the adaptive service and returns before any
        // status-table lock is taken.
        if (service.adaptiveDataAccelerationPrototype()) {
            service.m_adaptiveDataAccelerationService.queueMaterializedViewsJob(user, objectId, null, params.getChangeTimestamp(),
                IMaterializedViewService.MaterializedViewTriggerEvent.WebAuthoringSave);
            return;
        }
        service.m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", new String[] {
            String.valueOf(siteId),
            String.valueOf(objectId)
        });
        if (service.m_jobManager.queueMaterializedViewsJob(objectId, params.getChangeTimestamp(),
            user,
            IMaterializedViewService.MaterializedViewTriggerEvent.WebAuthoringSave, null
        )
        ) {
            service.storeObjectMaterializationStateWithoutLock(objectId,
                siteId, IMaterializedViewService.MaterializedViewStateForResource.JobSubmitted, false);
        }
    }

    static final void handleObjectDeletion_aroundBody12(MaterializedViewService service, IAuthenticatedUser user, int workbookId,
        int siteId, Date changedAt, IMaterializedViewService.MaterializedViewTriggerEvent trigger, JoinPoint jp
    )
    {

        // A missing timestamp or user is logged and ignored, with no exception and no cleanup.
        if (changedAt == null || user == null) {
            S_LOGGER.error(
                "tableau-materialized-views: invalid values given for either the deletion time or for authenticated user in object deletion handling in materialized view service");
            return;
        }

        // Only WorkbookDeleted is accepted. Any other trigger, including null, is logged and
        // nothing is cancelled or expired.
        if (trigger != IMaterializedViewService.MaterializedViewTriggerEvent.WorkbookDeleted) {
            String triggername = (trigger == null ? "null" : trigger.name());
            S_LOGGER.error(
                "tableau-materialized-views: invalid value given for the trigger of object deletion: " + triggername);
            return;
        }

        S_LOGGER.debug(
            "tableau-materialized-views: handling call for invalidating materialized views due to deletion of objectId {}",
            workbookId);

        // Remove any jobs for this object.
        service.m_jobManager.cancelAllMaterializeViewJobsForObject(workbookId, siteId);

        // Acquire lock to change the status of the object
        service.m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", new String[] {
            String.valueOf(siteId),
            String.valueOf(workbookId)
        });

        // Jobs are cancelled above before the lock is taken. Only the schedule removal, or the
        // expiry and task deletion, runs under the (siteId, workbookId) lock.
        if (service.adaptiveDataAccelerationPrototype()) {
            service.m_adaptiveDataAccelerationService.removeSchedule(workbookId, siteId);
        } else {
            // Invalidate the materialization of the object.
            service.m_mvDao.expireViewsOfObject(workbookId);

            // Mark the bloom filter as stale, inside the lock on (siteId, workbookId).
            service.markObjectsBloomFilterStale();
            // Delete the materialize views tasks of this object.
            service.m_dataAccelerationTaskManager.deleteMaterializeViewsTasks(user, null, ITask.TargetType.Workbook,
                workbookId, siteId);
        }
    }

    static final void handleObjectDeletion_aroundBody14(MaterializedViewService service, IAuthenticatedUser user, int workbookId,
        int siteId, Date changedAt, IMaterializedViewService.MaterializedViewTriggerEvent trigger, JoinPoint jp
    )
    {
        // This runs the deletion body through the instrumentation aspect, using the @Instrumented
        // annotation found on handleObjectDeletion.
        try {
            InstrumentationAspect instrumentationaspect = InstrumentationAspect.aspectOf();
            MaterializedViewService$AjcClosure13 materializedviewservice$ajcclosure13 = new MaterializedViewService$AjcClosure13(new Object[] {
                service, user, Conversions.intObject(workbookId), Conversions.intObject(siteId), changedAt, trigger, jp
            });
            ProceedingJoinPoint proceedingjoinpoint = materializedviewservice$ajcclosure13
                .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$0;
            // The annotation is looked up by reflection once and cached in a static field. A
            // concurrent first call can repeat the lookup, but every lookup yields the same
            // annotation.
            if (annotation == null) {
                // This lookup names the exact parameter types of handleObjectDeletion. If that
                // signature changes, getDeclaredMethod throws NoSuchMethodException, and the error
                // reaches the catch below.
                annotation = MaterializedViewService.class.getDeclaredMethod("handleObjectDeletion", new Class[] {
                    IAuthenticatedUser.class, Integer.TYPE, Integer.TYPE, Date.class,
                    IMaterializedViewService.MaterializedViewTriggerEvent.class
                }).getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            instrumentationaspect.aroundAnnotatedMethod(proceedingjoinpoint, (Instrumented) annotation);
            return;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    static final void enableMaterializedViewsForObject_aroundBody16(MaterializedViewService service, IAuthenticatedUser user,
        int objectId, boolean shouldMaterializeNow, Set viewIds
    )
    {
        // This is the same as the five-argument overload with the state fixed to Enabled.
        service.enableMaterializedViewsForObject(user, objectId, shouldMaterializeNow, viewIds,
            IMaterializedViewService.MaterializedViewStateForResource.Enabled);
    }

    static final void markBloomFilterStale_aroundBody18(MaterializedViewService service, short bloomFilterType)
    {
        // The lock has no key parts, so all bloom-filter stale marks are serialized with each
        // other regardless of filter type.
        service.m_lockingService.lockOnStringsWithBlocking("MaterializedViewsBloomFilterBuild",
            new String[] {});
        MaterializedViewsBloomFiltersEntity entity = service.m_bloomFilterDao.findByBloomFilterType(bloomFilterType);

        // If no row exists for this filter type yet, one is created, so marking a filter stale
        // also works on a first run.
        if (entity == null) {
            entity = new MaterializedViewsBloomFiltersEntity();
            entity.setBloomFilterType(bloomFilterType);
        }

        entity.setStale(true);
        // The timestamp is refreshed on every call, even when the row was already stale.
        entity.setUpdateTimestamp(new Date());
        service.m_bloomFilterDao.persist(entity);
    }

    static final void disableMaterializedViewsForObject_aroundBody20(MaterializedViewService service, IAuthenticatedUser user,
        int workbookId, Set viewIds
    )
    {
        // This is the same as the four-argument overload with the state fixed to Disabled.
        service.disableMaterializedViewsForObject(user, workbookId, viewIds,
            IMaterializedViewService.MaterializedViewStateForResource.Disabled);
    }

    static final void cleanupMaterializedViewsForSite_aroundBody22(MaterializedViewService service, IAuthenticatedUser user,
        int siteId
    )
    {
        // The lock key is the site id alone, which differs from the per-object (siteId, objectId)
        // key used elsewhere.
        service.m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", new String[] {
            String.valueOf(siteId)
        });

        // If the site should still materialize views, nothing is cleaned up.
        if (service.shouldMaterializeViewsForSite(user, siteId)) {
            return;
        }

        if (service.adaptiveDataAccelerationPrototype()) {
            service.m_adaptiveDataAccelerationService.disableViewsOfSite(siteId);
        } else {
            // Remove the entries of materialized views
            service.invalidateMaterializedViewsOfSite(siteId);

            // After deleting the materialized views also delete the status records of the site
            service.m_materializationStatusDao.deleteStatusRecordsForSite(siteId);

            // After that mark the bloom filter as stale, still inside the lock
            service.markSitesBloomFilterStale();
        }
    }
}
