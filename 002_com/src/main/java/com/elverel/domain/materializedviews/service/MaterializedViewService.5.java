package com.elverel.domain.materializedviews.service;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.materializedviews.IMaterializedView;
import com.elverel.domain.materializedviews.MaterializedViewsConfigurations;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsMetadataDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsMetadataEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Holds the materialization status of workbooks, rebuilds the Bloom filter from those statuses,
 * keeps the auto-selection read timestamps and owns the thread pool used to warm the cache.
 */
@Service
public class MaterializedViewService
        implements IMaterializedViewService
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewService.class);

    private final IAppConfig m_app;
    private final IMaterializedViewsObjectStatusDao m_materializationStatusDao;
    private final IMaterializedViewsMetadataDao m_mvMetadataDao;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final ISchedulingService m_schedulingService;
    @Autowired
    private IWorkbookService m_workbookService;
    private MaterializedViewsConfigurations m_materializedViewsConfigs;
    private ExecutorService m_threadPoolForWarmingCache;
    private boolean m_supportExtractsEncryption = false;
    private boolean m_workbookAccelerationUIEnabled = false;
    private boolean m_adaptiveDataAccelerationPrototype = false;
    private final SiteContextDecorator m_siteContextDecorator;
    private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;

    @Override
    public Collection<AbstractMap.SimpleImmutableEntry<Integer, Integer>> getObjectsToMaterialize(int maxCount)
    {
        // At most maxCount rows in state Enabled are returned. Each entry's key is the object ID
        // and its value is the site ID.
        Collection<MaterializedViewsObjectStatusEntity> entities =
                m_materializationStatusDao.entitiesInState((short) MaterializedViewStateForResource.Enabled.getValue(), maxCount);

        Collection<AbstractMap.SimpleImmutableEntry<Integer, Integer>> result = new LinkedList<>();
        for (MaterializedViewsObjectStatusEntity entity : entities)
        {
            result.add(new AbstractMap.SimpleImmutableEntry<>(entity.getObjectId(), entity.getSiteId()));
        }

        return result;
    }

    @Override
    @Transactional( rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED )
    public void updateBloomFiltersIfNeeded()
    {
        if (!m_bloomFilterRedisConfig.isEnabled())
        {
            return;
        }

        List<Short> desiredStates = statesToUseForBloomFilter();

        int numOfPages = m_materializationStatusDao.getNumOfPagesForBloomFilter(desiredStates);
        boolean needUpdate = false;
        // The first pass only decides whether a rebuild is due. The inner break together with the
        // !needUpdate condition stops scanning at the first matching row.
        for (int i = 0; i < numOfPages && !needUpdate; i++)
        {
            Page<MaterializedViewsObjectStatusEntity> statusList = m_materializationStatusDao.getPageForBloomFilter(desiredStates, i);
            for(MaterializedViewsObjectStatusEntity statusEntity : statusList)
            {
                // The match is a fully cached row whose state changed before the filter's
                // needUpdateAfter mark.
                if(statusEntity.getState() == MaterializedViewStateForResource.AllMaterializedToExternalCache.getValue()
                        && m_bloomFilter.getNeedUpdateAfter().toInstant().isAfter(statusEntity.getChangeTime().toInstant()))
                {
                    Date lastUpdated = m_bloomFilter.lastUpdated();
                    if(lastUpdated == null)
                    {
                        m_bloomFilter.setLastUpdated(new Date());
                    }

                    // The mark moves to now so the same rows do not trigger another rebuild on the
                    // next run.
                    m_bloomFilter.setNeedUpdateAfter(new Date());
                    needUpdate = true;
                    break;
                }
            }
        }
        S_LOGGER.debug("tableau-materialized-views: Needs update Bloom Filter: {}", needUpdate);

        // Whether to rebuild is decided by m_bloomFilter.needUpdate(), not by the local flag,
        // which is only logged. A rebuild can therefore also come from state set elsewhere.
        if(m_bloomFilter.needUpdate())
        {
            try
            {
                // The filter is flushed before re-adding, so it is rebuilt from scratch and holds
                // only the rows added below.
                m_bloomFilter.updateStateIfExpired();
                m_bloomFitlerService.flush();

                Set<Integer> includedWorkbookId = new HashSet<>();
                Set<String> includeExtractId = new HashSet<>();
                Set<Integer> projectIDToInvlidate = new HashSet<>();
                // The second pass reuses the page count from the first pass rather than
                // re-counting.
                for(int i = 0; i < numOfPages; i++)
                {
                    Page<MaterializedViewsObjectStatusEntity> statusList = m_materializationStatusDao.getPageForBloomFilter(desiredStates, i);
                    for(MaterializedViewsObjectStatusEntity statusEntity : statusList)
                    {
                        if(shouldExcludeFromBloomFilter(statusEntity))
                        {
                            // skip workbooks that have been materialized to cache for
                            // long enough (720 minutes)
                            continue;
                        }

                        ResourceSignature resourceSignature = new ResourceSignature(statusEntity.getSiteId(), statusEntity.getObjectId());
                        m_bloomFitlerService.add(statusEntity.getSiteId(), resourceSignature);
                        includedWorkbookId.add(statusEntity.getObjectId());

                        // Only rows with a non-empty extract ID count toward the extract and
                        // project statistics.
                        if(!statusEntity.getExtractID().isEmpty())
                        {
                            projectIDToInvlidate.add(statusEntity.getProjectID());
                            includeExtractId.add(statusEntity.getExtractID());
                        }
                    }
                }
                m_bloomFilter.setPagination(Optional.empty(), Optional.empty());

                // The statistics are distinct counts, because repeated IDs collapse in the sets.
                m_bloomFilter.setBloomFilterStats(includedWorkbookId.size(), includeExtractId.size(), projectIDToInvlidate.size());
            }
            catch(Exception ex)
            {
                S_LOGGER.warn("tableau-materialized-views: Updating Bloom Filter failed: {}.", ex.getMessage());
                // The exception is logged and swallowed, so the transaction is not rolled back by
                // this path and the statistics read as zero.
                m_bloomFilter.setBloomFilterStats(0, 0, 0);
            }
        }
    }

    /**
     * A row is left out only when it is in AllMaterializedToExternalCache and its state changed
     * more than 720 minutes (12 hours) ago. For example, a row that changed at 08:00 is still
     * included at 19:59 and is excluded from 20:01 on.
     */
    private static boolean shouldExcludeFromBloomFilter(final MaterializedViewsObjectStatusEntity status)
    {
        // skip workbooks that have been materialized to cache for
        // long enough (720 minutes)
        if(status.getState() == MaterializedViewStateForResource.AllMaterializedToExternalCache.getValue()
                && Instant.now().minus(720L, ChronoUnit.MINUTES).isAfter(status.getChangeTime().toInstant()))
        {
            return true;
        }
        return false;
    }

    /**
     * These are the states whose rows are paged into the Bloom filter. Rows in any other state are
     * never added.
     */
    private List<Short> statesToUseForBloomFilter()
    {
        List<Short> desiredStates = new ArrayList<>();
        desiredStates.add((short) MaterializedViewStateForResource.Materialized.getValue());
        desiredStates.add((short) MaterializedViewStateForResource.JobInProgress.getValue());
        desiredStates.add((short) MaterializedViewStateForResource.JobSubmitted.getValue());
        desiredStates.add((short) MaterializedViewStateForResource.Enabled.getValue());
        desiredStates.add((short) MaterializedViewStateForResource.AllMaterializedToExternalCache.getValue());
        return desiredStates;
    }

    @Override
    public IMaterializedViewService.MaterializedViewStateForResource getMaterializedViewState(int siteId, int workbookId)
    {
        MaterializedViewsObjectStatusEntity materializationStatus =
                m_materializationStatusDao.findBySiteIdAndObjectId(siteId, workbookId);

        // Returns null when the object has no status row.
        return materializationStatus == null
                ? null
                : MaterializedViewStateForResource.valueOf(materializationStatus.getState());
    }

    /*
     * Returns the materialization state of the object together with the time the state last changed.
     */
    public ImmutablePair<MaterializedViewStateForResource, Date> getMaterializedViewStateWithTimestamp(int siteId, int workbookId)
    {
        try
        {
            MaterializedViewsObjectStatusEntity materializationStatus =
                    m_materializationStatusDao.findBySiteIdAndObjectId(siteId, workbookId);
            // Returns null when there is no status row. Any exception is logged and rethrown
            // unchanged.
            return materializationStatus == null
                    ? null : new ImmutablePair<> (MaterializedViewStateForResource.valueOf(materializationStatus.getState()), materializationStatus.getChangeTime());
        }
        catch(Exception ex)
        {
            S_LOGGER.error("tableau-materialized-views: exception thrown during getting materialization state and timestamp: {}", ex.getMessage());
            throw ex;
        }
    }

    public Collection<ImmutablePair<Integer, Integer>> findEnabledAndEncryptedObjectIds()
    {
        return m_materializationStatusDao.findEnabledAndEncryptedObjectIds();
    }

    public Map<Integer, Set<Integer>> findInactiveEnabledWorkbooks(int inactiveInDays)
    {
        // The cutoff is now minus inactiveInDays. For example, 30 gives the same instant 30 days
        // ago.
        Date date = Date.from(new Date().toInstant().minus(inactiveInDays, ChronoUnit.DAYS));

        Collection<ImmutablePair<Integer, Integer>> objectIdSiteIdPairs =
                m_materializationStatusDao.findObjectIdsInactiveSinceDate(date);
        Map<Integer, Set<Integer>> siteIdObjectIdsMap = new HashMap<>();

        for (ImmutablePair<Integer, Integer> objectIdSiteIdPair : objectIdSiteIdPairs)
        {
            // Each pair's right value is the site ID and its left value is the object ID. The
            // result groups object IDs per site.
            siteIdObjectIdsMap
                    .computeIfAbsent(objectIdSiteIdPair.getRight(), key -> new HashSet<>())
                    .add(objectIdSiteIdPair.getLeft());
        }

        return siteIdObjectIdsMap;
    }

    @Override
    public int updateMaterializedViewsStateForObjects(Map<Integer, Set<Integer>> siteIdObjectIdsMap,
                                                      ObjectUpdateType updateType)
    {
        // Null or empty input updates nothing and returns 0.
        if (siteIdObjectIdsMap == null || siteIdObjectIdsMap.isEmpty())
        {
            return 0;
        }

        int numOfUpdatedObjects = 0;

        for (Map.Entry<Integer, Set<Integer>> siteIdObjectIdsEntry :  siteIdObjectIdsMap.entrySet())
        {
            int siteId = siteIdObjectIdsEntry.getKey();
            int numOfUpdatedObjectsOnThisSite = 0;

            try
            {
                ISite site = m_siteService.getSite(siteId);

                // A missing site, a site in deprecated_disable mode, or a failed site lookup skips
                // all of that site's objects.
                if (site == null || site.getMaterializedViewsMode() ==
                        ((short) SiteMaterializedViewsMode.deprecated_disable.getValue()))
                {
                    S_LOGGER.error("tableau-materialized-views: Unable to {} any workbooks on site_id {}. {}",
                            updateType, siteId,
                            site == null
                                    ? "Unable to find the site."
                                    : "The site is disabled for materialized views.");

                    continue;
                }
            }
            catch(Exception ex)
            {
                S_LOGGER.error("tableau-materialized-views: Unable to {} any workbooks on site_id {}. " +
                        "Unable to find the site.", updateType.value(), siteId);
                continue;
            }

            // Updates on a site run as that site's service process user. When none is available,
            // the site is skipped.
            IAuthenticatedUser siteAdmin = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            if (siteAdmin == null)
            {
                S_LOGGER.error("tableau-materialized-views: Unable to {} any workbooks on site_id {}. " +
                        "Unable to get site admin authentication.", updateType.value(), siteId);
                continue;
            }

            for (int objectId : siteIdObjectIdsEntry.getValue())
            {
                // A failed object is logged and not counted, and the remaining objects on the site
                // are still processed.
                if (updateMaterializedViewsStateForObject(siteAdmin, objectId, updateType))
                {
                    numOfUpdatedObjectsOnThisSite++;
                }
            }

            S_LOGGER.info("tableau-materialized-views: {}d {} workbooks on site_id {}.",
                    updateType.value(),
                    numOfUpdatedObjectsOnThisSite,
                    siteId);

            numOfUpdatedObjects += numOfUpdatedObjectsOnThisSite;
        }

        return numOfUpdatedObjects;
    }

    private boolean updateMaterializedViewsStateForObject(IAuthenticatedUser siteAdmin,
                                                          int objectId, ObjectUpdateType updateType)
    {
        boolean result = false;
        try
        {
            // Update types other than ENABLE and DISABLE do nothing and report false.
            if (updateType == ObjectUpdateType.ENABLE)
            {
                enableMaterializedViewsForObject(siteAdmin, objectId, false, null);

                result = true;
            }
            else if (updateType == ObjectUpdateType.DISABLE)
            {
                disableMaterializedViewsForObject(siteAdmin, objectId, null);

                result = true;
            }
        }
        catch(Exception ex)
        {
            S_LOGGER.warn("tableau-materialized-views: Unable to {} object_id {} on site_id {} due to exception: {}",
                    updateType.value(),
                    objectId,
                    siteAdmin.getSiteId(),
                    ex.getMessage());
        }

        return result;
    }

    @Override
    public void disableInactiveWorkbooks()
    {
        int disableInDays = m_materializedViewsConfigs.getDisableInactiveAfterDays();

        // A value of zero or less turns this job off.
        if (disableInDays <= 0)
        {
            return;
        }

        S_LOGGER.debug("tableau-materialized-views: running background job for disabling materialized views of inactive workbooks.");

        try
        {
            Map<Integer, Set<Integer>> siteIdObjectIdsMap = findInactiveEnabledWorkbooks(disableInDays);
            int disabledCount = updateMaterializedViewsStateForObjects(siteIdObjectIdsMap, ObjectUpdateType.DISABLE);

            S_LOGGER.debug("tableau-materialized-views: disabled materialized views for {} inactive workbooks", disabledCount);
        }
        catch(Exception ex)
        {
            S_LOGGER.error("tableau-materialized-views: unable to disable inactive workbooks. Exception message: {}",
                    ex.getMessage());
        }
    }

    @Override
    public MaterializedViewsConfigurations getMaterializedViewsConfigs()
    {
        return m_materializedViewsConfigs;
    }

    @Override
    public Date getAutoSelectionListLastReadTimestamp(ObjectUpdateType updateType)
    {
        // Update types other than ENABLE and DISABLE have no stored timestamp.
        if (updateType != ObjectUpdateType.ENABLE && updateType != ObjectUpdateType.DISABLE)
        {
            return null;
        }

        final String key = updateType == ObjectUpdateType.ENABLE
                ? "autoselection_enable_last_read"
                : "autoselection_disable_last_read";

        MaterializedViewsMetadataEntity metadataEntity = m_mvMetadataDao.findByKey(key);

        // The pattern must match the one used by the setter so stored values parse back, with
        // millisecond precision, in the default time zone.
        return getDateFromMetadata("yyyy-MM-dd HH:mm:ss.SSS", metadataEntity);
    }

    @Override
    @Transactional( propagation = Propagation.REQUIRED,
            rollbackFor = Throwable.class )
    public void setAutoSelectionListLastReadTimestamp(ObjectUpdateType updateType, Date timestamp)
    {
        // Unlike the getter, any type other than ENABLE is written under the disable key.
        String key = updateType == ObjectUpdateType.ENABLE
                ? "autoselection_enable_last_read"
                : "autoselection_disable_last_read";

        String s = fromDateToString("yyyy-MM-dd HH:mm:ss.SSS", timestamp);

        MaterializedViewsMetadataEntity entity = m_mvMetadataDao.findByKey(key);

        if (entity == null)
        {
            entity = new MaterializedViewsMetadataEntity(key, s);
        }
        else
        {
            entity.setValue(s);
        }

        // The row is inserted or updated and flushed within the transaction, which rolls back on
        // any Throwable.
        m_mvMetadataDao.saveAndFlush(entity);
    }

    private Date getDateFromMetadata(String formatString, MaterializedViewsMetadataEntity metadataEntity)
    {
        if (metadataEntity == null)
        {
            // A missing row and an unparsable value both yield null.
            return null;
        }
        try
        {
            // A new SimpleDateFormat is created per call because instances are not thread-safe.
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
            return dateFormat.parse(metadataEntity.getValue());
        }
        catch(Exception ex)
        {
            S_LOGGER.debug("tableau-materialized-views: error in parsing date string {} ", metadataEntity.getValue());
        }

        return null;
    }

    private String fromDateToString(String formatString, Date date)
    {
        return new SimpleDateFormat(formatString).format(date);
    }

    private void createThreadPoolForWarmingCache()
    {
        // The field is cleared first so a failed construction leaves it null.
        // getThreadPoolForWarmingCache() can therefore return null.
        m_threadPoolForWarmingCache = null;

        try
        {
            // With a SynchronousQueue nothing is buffered. A new thread starts per task up to 100,
            // and once 100 are busy, further submissions are rejected by the executor rather than
            // queued. Idle threads end after 600 seconds, and with a core size of 0 the pool can
            // shrink to no threads.
            int corePoolSize = 0;
            int maxPoolSize = 100;
            long KeepAliveTime = 600;

            m_threadPoolForWarmingCache = new SiteIsolationExecutor(m_siteContextDecorator, new ThreadPoolExecutor(
                    corePoolSize, maxPoolSize, KeepAliveTime,
                    TimeUnit.SECONDS, new SynchronousQueue<>()));
        }
        catch(Exception ex)
        {
            S_LOGGER.error("tableau-materialized-views: unable to create thread pool due to {}", ex.getMessage());
        }
    }

    public ExecutorService getThreadPoolForWarmingCache()
    {
        return m_threadPoolForWarmingCache;
    }

    public Collection<IMaterializedView> reduceNonPrioritizedViewWarmingCount(Collection<IMaterializedView> materializedViews)
    {
        final int max =
                m_app.getProperty("materializedViews.MaxNonPrioritizedQueriesToWarm", Integer.class).orElse(
                        IMaterializedViewService.NONPRIORITIZED_WARMED_QUERIES_DEFAULT_MAX);

        // With a limit of zero or less, the caller's collection is emptied in place and returned.
        if (max <= 0)
        {
            materializedViews.clear();
            return materializedViews;
        }

        // Within the limit, the same collection is returned unchanged.
        if (max >= materializedViews.size()) return materializedViews;

        // keeps the views with the longest query execution times
        PriorityQueue<IMaterializedView> heap = new PriorityQueue<>(Comparator.comparingDouble(IMaterializedView::getQueryExecutionTimeSeconds));
        int count = 0;

        for (IMaterializedView view : materializedViews)
        {
            heap.add(view);
            count += 1;

            if (count > max) heap.poll();
        }
        return heap;
    }

    @Override
    public boolean supportExtractsEncryption()
    {
        return m_supportExtractsEncryption;
    }

    public boolean workbookAccelerationUIEnabled()
    {
        return m_workbookAccelerationUIEnabled;
    }

    @Override
    public boolean adaptiveDataAccelerationPrototype()
    {
        return m_adaptiveDataAccelerationPrototype;
    }

    @Override
    public void handlePublishedDatasourceChangeEvent(IAuthenticatedUser user, String dataConnectionDbName, int datasourceId,
                                                     MaterializedViewTriggerEvent triggerEvent )
    {
        // Change events without a user are dropped.
        if (user == null)
        {
            S_LOGGER.info("tableau-materialized-views: ignoring datasource change event {} because user is null", triggerEvent);
            return;
        }

        List<Integer> workbookIds = m_workbookService.findWorkbooksByDataServerConnectionDBName(user, dataConnectionDbName);
        if(CollectionUtils.isEmpty(workbookIds))
        {
            S_LOGGER.debug("tableau-materialized-views: ignoring datasource change event {} because datasource id {} is not used by any workbooks",
                    triggerEvent, datasourceId);
            return;
        }

        Collection<Integer> enabledWorkbookIds = findEnabledWorkbooksByIds(workbookIds, user.getSiteId());
        for(int workbookId : enabledWorkbookIds)
        {
            try
            {
                // Invalidation happens for every event, including deletion. Only a deletion skips
                // re-materializing.
                invalidateMaterializedViews(workbookId, new Date());
                if(triggerEvent == MaterializedViewTriggerEvent.DatasourceDeleted)
                {
                    // if this is an event for deleting publish datasource then don't materialize
                    continue;
                }

                materializeObjectOnBackgrounder(user, workbookId, triggerEvent, false);
            }
            catch(Throwable t)
            {
                S_LOGGER.error("tableau-materialized-views: error during handling {} of published datasource id: {}, workbook id: {}; caused by: {}",
                        triggerEvent, datasourceId, workbookId, t.getMessage());
            }
        }
    }

    private Collection<Integer> findEnabledWorkbooksByIds(List<Integer> workbookIds, int siteId)
    {
        // The set of enabled workbooks comes from the adaptive service when the prototype flag is
        // on, and from the status table otherwise.
        if (adaptiveDataAccelerationPrototype())
        {
            return m_adaptiveDataAccelerationService.findEnabledWorkbooksByIds(workbookIds, siteId);
        }
        return m_materializationStatusDao.findMaterializedObjectIdsByObjectIds(workbookIds, siteId);
    }

    private boolean runningInBackgrounder()
    {
        // The comparison ignores case and is false when process_type is absent.
        return "backgrounder".equalsIgnoreCase(m_app.getString("process_type"));
    }

    private void disableAutoSelectionWorkerOnPrem()
    {
        disableScheduleWithName(BackgroundJobType.MaterializedViewsAutoSelectionWorker.getJobName());
    }

    private void disableMigrationWorker()
    {
        disableScheduleWithName(BackgroundJobType.MaterializedViewsMigration.getJobName());
    }

    /**
     * This only has an effect in the backgrounder process. Failures are logged and never thrown.
     */
    private void disableScheduleWithName(String scheduleName)
    {
        try
        {
            if (runningInBackgrounder())
            {
                ISchedule schedule = m_schedulingService.findScheduleByName(scheduleName);
                if (schedule != null)
                {
                    m_schedulingService.setEnabledStatusForSchedule(m_authorizationService.getAuthenticatedServiceProcessUser(),
                            schedule.getId(), false);
                }
            }
        }
        catch(Exception e)
        {
            S_LOGGER.error("Failed to disable scheduled reaper runs due to {}", e.getMessage());
        }
    }

    /**
     * This never returns false. A rejected object is reported by throwing
     * MaterializedViewException with the matching error code.
     */
    public boolean shouldCreateMaterializeViewsTaskForObject(IAuthenticatedUser user, int objectId, final ITask.TargetType targetType)
    {
        if (!isMaterializedViewsEnabled(user, objectId))
        {
            final String message =
                    String.format("tableau-materialized-views: skipping task schedule for workbook with id %s because it is not enabled", objectId);
            S_LOGGER.info(message);

            throw new MaterializedViewException(MaterializedViewErrorCode.OBJECT_NOT_ENABLED, message);
        }

        if ( targetType == ITask.TargetType.Workbook)
        {
            if (workbookUsesEmbeddedExtractsOnly(user, objectId))
            {
                final String message =
                        String.format("tableau-materialized-views: skipping task schedule for embedded extracts only workbook with id %s", objectId);
                S_LOGGER.info(message);
                throw new MaterializedViewException(MaterializedViewErrorCode.TASKS_NOT_ALLOWED_FOR_EXTRACTS_ONLY_WORKBOOK, message);
            }
        }

        return true;
    }

    public boolean isSchedulingMaterializedViewsSupported(IAuthenticatedUser user, final ITask.TargetType targetType)
    {
        // Scheduling is supported only for workbook targets, and only while the prototype flag is
        // off.
        return !adaptiveDataAccelerationPrototype() && targetType == ITask.TargetType.Workbook;
    }
}
