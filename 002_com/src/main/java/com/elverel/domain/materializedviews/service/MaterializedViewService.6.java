package com.elverel.domain.materializedviews.service;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleFrequency;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractPathMapper;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.materializedviews.DataAccelerationComparisonTuple;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.IMaterializedViewConnection;
import com.elverel.domain.materializedviews.MaterializedViewsConfigurations;
import com.elverel.domain.materializedviews.ViewAccelerationStatus;
import com.elverel.domain.materializedviews.dao.IMaterializeViewJobSosDirectoryDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSheetStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.util.DataAccelerationSortAndFilterHelper;
import com.elverel.domain.materializedviews.util.MaterializedViewAdapterUtil;
import com.elverel.domain.materializedviews.util.MaterializedViewJobManager;
import com.elverel.domain.materializedviews.util.MaterializedViewTelemetryReporter;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.resource.usage.IResourceUsageService;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring service for materialized views, shown in the UI as data acceleration. It validates
 * schedules, decides whether jobs are submitted, reads status and timestamps, and forwards
 * telemetry. Many methods pass straight through to the reporter, the job manager or the adaptive
 * acceleration service.
 */
@Service
public class MaterializedViewService implements IMaterializedViewService {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewService.class);
    private final IAppConfig m_app;
    private final IMaterializeViewJobSosDirectoryDao m_materializationJobSosMappingDao;
    private final IMaterializedViewsObjectStatusDao m_materializationStatusDao;
    private final IMaterializedViewDao m_mvDao;
    private final IMaterializedViewsSheetStatusDao m_mvSheetStatusDao;
    private final MaterializedViewJobManager m_jobManager;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final ScheduledExecutorService m_taskScheduledBuilder;
    private final MaterializedViewTelemetryReporter m_telemetryReporter;

    /**
     * This field is injected directly and is not final, so it is set after the object is
     * constructed.
     */
    @Autowired
    private IWorkbookService m_workbookService;

    private MaterializedViewsConfigurations m_materializedViewsConfigs;
    private final MaterializedViewsReporter m_materializedViewsReporter;
    private final MaterializedViewsEncryptionService m_materializedViewsEncryptionService;

    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;
    private final ExtractPathMapper m_extractPathMapper;
    private final IResourceUsageService m_resourceUsageService;


    /**
     * Only HOURLY schedules are checked. Their interval must lie between the configured minimum
     * and vizqlserver.data_refresh, both ends included. For example, with a minimum of 60 and
     * data_refresh of 120, 30 and 180 are rejected and 60 to 120 pass. Other frequencies are never
     * rejected here.
     */
    public void validateScheduleAttributesAndEnforceConstraints(ScheduleAttributes scheduleAttributes) {
        // This assert runs only when the JVM has assertions enabled. Otherwise any action type
        // passes through.
        assert scheduleAttributes.getAction() == ISchedule.ScheduledAction.DATA_ACCELERATION;
        final int minIntervalMinutes = m_materializedViewsConfigs.getMinScheduledJobsIntervalInMinutes();
        final ScheduleFrequency frequency = scheduleAttributes.getFrequency();
        if (frequency.getScheduleType() == IScheduleRecurrence.ScheduleType.HOURLY) {
            final int intervalMinutes = frequency.getRecurrenceMinuteInterval();
            if (intervalMinutes < minIntervalMinutes) {
                throw new MaterializedViewException(MaterializedViewErrorCode.SCHEDULE_INTERVAL_TOO_SMALL,
                        "tableau-materialized-views: schedule interval should be equal or greater than: "
                                + minIntervalMinutes + " minutes");
            }
            // The upper bound is read from app config on every call, not cached.
            final int vizqlDataRefreshMinutes = m_app.getInt("vizqlserver.data_refresh");
            if (intervalMinutes > vizqlDataRefreshMinutes) {
                throw new MaterializedViewException(MaterializedViewErrorCode.SCHEDULE_INTERVAL_LARGER_THAN_DATA_REFRESH_RATE,
                        String.format("tableau-materialized-views: schedule interval of %s minutes is larger than vizql server data_refresh of %s minutes",
                                intervalMinutes, vizqlDataRefreshMinutes));
            }
        }
    }

    /**
     * The effective refresh is the smaller of the cache timeout and the parsed string. With a
     * timeout of 720 and "60", it is 60, and an hourly interval of 120 gives (true, 60). Despite
     * the method name, the comparison uses >=, so an equal interval also counts as greater.
     */
    public ImmutablePair<Boolean, Integer> scheduleIntervalGreaterThanVizqlDataRefresh(ISchedule schedule,
                                                                                     String dataRefreshString) {
        final int eqcTtl = m_app.getInt("native_api.default_cache_timeout_minutes");
        int vizqlDataRefreshMinutes = eqcTtl;
        try {
            // A null or non-numeric string makes parseInt throw, and the value falls back to the
            // cache timeout alone.
            vizqlDataRefreshMinutes = Math.min(vizqlDataRefreshMinutes, Integer.parseInt(dataRefreshString));
        } catch (Exception e) {
            vizqlDataRefreshMinutes = eqcTtl;
        }
        final boolean isHourly = IScheduleRecurrence.ScheduleType.HOURLY == schedule.getScheduleType();
        boolean isGreater;
        if (isHourly) {
            Integer intervalMinutes = schedule.getRecurrenceMinuteInterval();
            // A missing or zero interval is set equal to the refresh, so an hourly schedule
            // without an interval always yields true.
            if (intervalMinutes == null || intervalMinutes == 0) {
                intervalMinutes = vizqlDataRefreshMinutes;
            }
            isGreater = intervalMinutes >= vizqlDataRefreshMinutes;
        } else {
            // non-hourly schedules are treated as running once a day (1440 minutes)
            isGreater = 1440 >= vizqlDataRefreshMinutes;
        }
        return new ImmutablePair<>(isGreater, vizqlDataRefreshMinutes);
    }

    public boolean violatesMaterializeViewSchedulePriority(String scheduleTypeName, int priority) {
        // Only DataAcceleration schedules can violate this, with any letter case. A priority value
        // below MATERIALIZED_VIEW_SCHEDULE_PRIORITY is the violation.
        return "DataAcceleration".equalsIgnoreCase(scheduleTypeName) && priority < MATERIALIZED_VIEW_SCHEDULE_PRIORITY;
    }

    @Override
    public void materializeObjectOnBackgrounder(IAuthenticatedUser user,
                                                int objectId,
                                                IMaterializedViewService.MaterializedViewTriggerEvent trigger,
                                                Boolean throwException) {
        // When throwException is true, this check throws instead of returning false, so no job is
        // queued either way.
        if (!shouldSubmitMaterializationJob(user, objectId, trigger, throwException)) {
            return;
        }
        // One timestamp is taken so that the log line and the queued job carry the same change
        // time.
        final Date changeTimestamp = new Date();
        S_LOGGER.debug("tableau-materialized-views: materialize views called for objectId {} triggered by changeTime of {} with trigger {}",
                objectId,
                changeTimestamp,
                trigger.name());
        queueMaterializeViewsJob(objectId, user, changeTimestamp, trigger);
    }

    /**
     * The cheap enabled check runs before the site lookup. A disabled object logs at debug level,
     * while an inactive site logs at error level. A null throwException is unboxed only when a
     * check fails, and then throws NullPointerException.
     */
    private boolean shouldSubmitMaterializationJob(IAuthenticatedUser user,
                                                   int objectId,
                                                   IMaterializedViewService.MaterializedViewTriggerEvent trigger,
                                                   Boolean throwException) {
        final int siteId = user.getSiteId();
        if (!isObjectEnabledForMaterializedViews(objectId, siteId)) {
            final String message = String.format("tableau-materialized-views: create/update materialize views called for objectId %s with trigger %s but the object is not enabled",
                    objectId, trigger.name());
            S_LOGGER.debug(message);
            if (throwException) {
                throw new MaterializedViewException(MaterializedViewErrorCode.OBJECT_NOT_ENABLED, message);
            }
            return false;
        }
        if (ISite.Status.active != m_siteService.getSite(user, siteId).getStatus()) {
            final String message = String.format("tableau-materialized-views: create/update materialized views job submitted for objectId %s triggered by %s but the site with id %s is not active",
                    objectId, trigger.name(), siteId);
            S_LOGGER.error(message);
            if (throwException) {
                throw new MaterializedViewException(MaterializedViewErrorCode.SITE_IS_NOT_ACTIVE, message);
            }
            return false;
        }
        return true;
    }

    /**
     * Views are enabled for the object whatever the result. The return value is false only when
     * the workbook uses embedded extracts alone.
     */
    public boolean enableForScheduledMaterialization(IAuthenticatedUser authUser, int targetId, ITask.TargetType targetType) {
        enableMaterializedViewsForObject(authUser, targetId, false, null);
        return !workbookUsesEmbeddedExtractsOnly(authUser, targetId);
    }

    public void reportCacheWarmingToTelemetry(String siteLuid, String workbookLuid) {
        m_telemetryReporter.reportMaterializedViewsCacheWarming(siteLuid, workbookLuid);
    }

    @Override
    public void reportMaterializationSummary(IMaterializedViewService.MaterializedViewStateForResource state,
                                             String siteLuid,
                                             String workbookLuid,
                                             Long errorCode,
                                             long executionTimeInMillisec,
                                             long materializedViewsSizeInBytes,
                                             long materializedQueriesSizeInBytes,
                                             int numMaterializedQueries) {
        m_telemetryReporter.reportMaterializationSummary(state, siteLuid, workbookLuid, errorCode,
                executionTimeInMillisec, materializedViewsSizeInBytes, materializedQueriesSizeInBytes,
                numMaterializedQueries);
    }

    /**
     * Each sublist is a copy, so later changes to the input do not show up in the result. A null
     * or empty list, or a non-positive length, gives an empty result.
     */
    private static <T> List<List<T>> splitList(List<T> list, int subListLength) {
        final List<List<T>> result = new ArrayList<>();
        if (list == null || list.size() == 0 || subListLength <= 0) {
            return result;
        }
        final int originalListSize = list.size();
        // This is ceiling division. For example, 2500 items with length 1000 give 3 sublists of
        // 1000, 1000 and 500.
        final int subListCount = (originalListSize + subListLength - 1) / subListLength;
        for (int subListIndex = 0; subListIndex < subListCount; subListIndex++) {
            final int startIndex = subListIndex * subListLength;
            final int endIndex = Math.min(list.size(), startIndex + subListLength);
            result.add(new ArrayList<>(list.subList(startIndex, endIndex)));
        }
        return result;
    }

    /**
     * Objects with no status row are absent from the map. An id repeated across batches overwrites
     * its earlier entry. A null or empty id list issues no query and returns an empty map.
     */
    public Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> getStatusOfEnabledObjects(int siteId,
                                                                                                                                  List<Integer> objectIds) {
        final Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> result = new HashMap<>();
        try {
            // query in batches to keep the id list of each query bounded
            final List<List<Integer>> batches = splitList(objectIds, 1000);
            for (List<Integer> batch : batches) {
                final Collection<MaterializedViewsObjectStatusEntity> statuses =
                        m_materializationStatusDao.findStatusOfEnabledObjects(siteId, batch);
                // valueOf throws if a stored state does not match an enum constant name. That
                // failure reaches the catch below.
                statuses.forEach(status -> result.put(status.getObjectId(),
                        new ImmutablePair<>(IMaterializedViewService.MaterializedViewStateForResource.valueOf(status.getState()),
                                status.getChangeTime())));
            }
            return result;
        } catch (Exception ex) {
            S_LOGGER.error("tableau-materialized-views: exception while reading statuses for enabled objects: {}",
                    ex.getMessage());
            throw ex;
        }
    }

    public Collection<DataAccelerationComparisonTuple> getAccelerationReport(Integer siteId) {
        // Site id 0 is accepted. Null or negative values throw IllegalArgumentException.
        if (siteId != null && siteId >= 0) {
            return m_materializedViewsReporter.getAccelerationBenefits(siteId);
        }
        throw new IllegalArgumentException(String.format("Invalid site id value given %s",
                siteId == null ? "NULL" : siteId.toString()));
    }

    public Collection<DataAccelerationComparisonTuple> getAccelerationBenefitsForViews(List<Integer> viewIds) {
        // A null or empty list returns a new empty list without calling the reporter.
        if (CollectionUtils.isEmpty(viewIds)) {
            return new ArrayList<>();
        }
        return m_materializedViewsReporter.getAccelerationBenefitsForViews(viewIds);
    }

    /**
     * rollbackFor Exception makes checked exceptions roll back too, not only runtime ones.
     * REQUIRED joins a caller's transaction if one exists.
     */
    @Override
    @Transactional(
            rollbackFor = {Exception.class},
            propagation = Propagation.REQUIRED
    )
    public void storeSheetStats(final int siteId, final int objectId, final String sheetStats) {
        m_mvDao.addSheetStats(siteId, objectId, sheetStats);
    }

    @Transactional(
        propagation = Propagation.REQUIRED,
        rollbackFor = { Exception.class }
    )
    public void setObjectForRematerialization(final int siteId, int objectId, Date triggerTime) {
        m_mvDao.setObjectForRematerialization(siteId, objectId, triggerTime);
    }

    /*

    The following is related to Acceleration

     */
    public FilterParams translateAccelerationStatusFilterClause(FilterParams filter) {
        return DataAccelerationSortAndFilterHelper.translateAccelerationStatusFilterClause(filter);
    }

    public Collection<ViewAccelerationStatus> getViewAccelerationStatuses(int workbookId) {
        final String xmlString = m_materializationStatusDao.getSheetStats(workbookId);
        return MaterializedViewAdapterUtil.getViewAccelerationStatuses(xmlString);
    }

    @Override
    public Collection<IMaterializedViewConnection> getMaterializedViewConnections(
            int siteId,
            int workbookId,
            String workbookRevision) {

        final List<MaterializedViewEntity> mvEntities = m_mvDao.getMaterializedViews(workbookId,
                workbookRevision);

        // Keying by connection id collapses views that share a connection into one object. The
        // entity seen last decides which object is kept.
        final Map<Integer, IMaterializedViewConnection> connectionIdToConnectionObjectMap =
                Maps.newHashMap();

        mvEntities.forEach(mv -> {
            final int connectionId = mv.getConnection().getId();
            connectionIdToConnectionObjectMap.put(connectionId,
                    MaterializedViewAdapterUtil.createMaterializedViewConnectionObjectFromEntity(siteId,
                            mv.getConnection(),
                            m_materializedViewsEncryptionService));
    });
        return connectionIdToConnectionObjectMap.values();
    }

    public void changeEncryptionStateOnBackgrounder(IAuthenticatedUser user,
                                                    int workbookId,
                                                    IMaterializedViewService.MaterializedViewTriggerEvent eventTrigger,
                                                    String oldEncryptionStateDescription,
                                                    String newEncryptionStateDescription) {

        // The encryption support check comes first and short-circuits, so no object or site lookup
        // happens when it is off. Failed checks never throw here and just skip the job.
        if (!supportExtractsEncryption() ||
            !shouldSubmitMaterializationJob(user, workbookId, eventTrigger, false /*don't throw exception */)) {
            return;
        }

        S_LOGGER.debug("tableau-materialized-views: change encryption called for objectId {} triggered by changeTime of {} with trigger {}",
                workbookId,
                new Date(),
                eventTrigger.name());

        m_jobManager.queueChangeEncryptionStateJob(
            workbookId,
            user.getSiteId(),
            eventTrigger,
            oldEncryptionStateDescription,
            newEncryptionStateDescription);
    }
    /**
     * Will be invoked by Spring before the bean is destroyed. It will set the task scheduler to be
     * cleaned up
     */
    @PreDestroy
    public void preDestroy() {
        // shutdown stops new tasks from being accepted and does not wait for running ones to
        // finish.
        m_taskScheduledBuilder.shutdown();
    }

    @Override
    public int deleteSosIdsOlderThan(Date latest) {
        // This runs outside any site context, so old ids are removed across all sites. The deleted
        // count is returned.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("Deleting old sos Ids outside of site context",
            () -> m_materializationJobSosMappingDao.deleteSosIdsOlderThan(latest));
    }

    /*
    Acceleration UI
     */

    public Map<Integer, ImmutablePair<IMaterializedViewService.AccelerationState, Boolean>> findAccelerationStateForViews(Set<Integer> viewIds) {
        return m_adaptiveDataAccelerationService.findAccelerationStateForViews(viewIds);
    }

    public void allowDataAccelerationActions(final IAuthenticatedUser user, final Map<ContentAction, Boolean> actionsMap, final int workbookId) {
        m_adaptiveDataAccelerationService.allowDataAccelerationActions(user, actionsMap, workbookId);
    }

    public boolean showAcceleration(final IAuthenticatedUser user, final int siteId, final short siteDefaultMode, final int workbookOwnerId) {
        // The authorization check is skipped whenever the acceleration UI is disabled.
        return workbookAccelerationUIEnabled() && userAuthorizedToChangeMaterializedViewsSetting(user, siteId, siteDefaultMode, workbookOwnerId);
    }

    public boolean hasResource(final int sitId, final int adviseEnableSheetsNumber) {
        return m_adaptiveDataAccelerationService.hasResource(sitId, adviseEnableSheetsNumber);
    }

    public boolean credentialEmbedded(final IAuthenticatedUser user, int workbookId) {
        return m_adaptiveDataAccelerationService.credentialEmbedded(user, workbookId);
    }

    public PageOfItems<DataAccelerationInfo> getDataAccelerationInfo(IAuthenticatedUser user,
                                                                     FilterParams filter,
                                                                     List<SortOrderClause> sorts,
                                                                     PagingParams paging) {
        return m_adaptiveDataAccelerationService.getAccelerationInfoForNotDisabledViews(user, filter, sorts, paging);
    }

    public Map<String, String> findAccelerationStateForEnabledViewsOfWorkbook(int workbookId, int siteId) {
        // Views are read as the site's service process user, not as the caller.
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final Set<IView> views = m_workbookService.getViewsForWorkbook(user, workbookId);
        final Map<Integer, String> viewIdToSheetNameMap = new HashMap<>();
        // Collectors.toMap throws on a duplicate id or a null view name.
        viewIdToSheetNameMap.putAll(views.stream().collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName)));
        final Map<String, String> accelerationStatesMap = new HashMap<>();
        // Disabled views are left out. Views with the same sheet name share one key, and the later
        // entry overwrites the earlier one.
        m_mvSheetStatusDao.findStatesForViews(viewIdToSheetNameMap.keySet()).forEach((viewId, state) -> {
            if (MaterializedViewStateForResource.Disabled == state) {
                return;
            }
            accelerationStatesMap.put(viewIdToSheetNameMap.get(viewId), MaterializedViewAdapterUtil
                    .mapMaterializedStateToAccelerationState(state)
                    .value());
        });
        return accelerationStatesMap;
    }

    public ImmutablePair<Date, Date> getTimestampsForAccelerationAndRefresh(IAuthenticatedUser user,
                                                                            int viewId) {
        final List<Object[]> result = m_mvSheetStatusDao.getTimestampsForAccelerationAndRefresh(user.getUserId(),
                user.getSiteId(), viewId);
        // With no rows, both timestamps are null. Otherwise only the first row is used, with
        // element 0 as the acceleration time and element 1 as the refresh time.
        if (CollectionUtils.isEmpty(result)) {
            return ImmutablePair.of(null, null);
        }
        final Object[] timestampDetails = result.get(0);
        return ImmutablePair.of((Date) timestampDetails[0], (Date) timestampDetails[1]);
    }

    /**
     * Get enabled views.
     */
    @Override
    public Set<Integer> getEnabledSheets(final int workbookId, final int siteId) {
        return m_adaptiveDataAccelerationService.getEnabledSheets(workbookId, siteId);
    }

    /**
     * Any failure is logged and swallowed, so the session is left without materialized view paths
     * instead of failing. A workbook with no such resources maps nothing.
     */
    public void mapMaterializedViewPathsForWorkbook(String sessionId, int workbookId) {
        try {
            final Optional<ExtractLocator> extractLocator =
                    getMaterializedViewsForContent(workbookId);
            extractLocator.ifPresent(locator ->
                    m_extractPathMapper.mapMaterializedViewsPathsInSession(sessionId, locator));
        } catch (Exception e) {
            S_LOGGER.error("tableau-materialized-views: unable to map materialized views sos id to path", e);
        }
    }

    /**
     * Every MaterializedView resource held by the workbook becomes a HYPER_DATABASE item named by
     * its resource name. An empty Optional means the workbook has none.
     */
    private Optional<ExtractLocator> getMaterializedViewsForContent(int contentId) {
        final ExtractLocator.Builder builder = ExtractLocator.builder();
        m_resourceUsageService.getEntriesByResourceType(ResourceHolderType.Workbook, contentId, ResourceType.MaterializedView)
                .forEach((holderEntry) ->
                        builder.add(ExtractStorageItemType.HYPER_DATABASE, holderEntry.getResourceName()));

        return builder.buildIfNotEmpty();
    }

}
