/*
 * Coordinates acceleration per sheet. It keeps sheet states through the state manager, checks site
 * quotas, credentials, encryption and freshness policies, queues materialize jobs and records job
 * statistics. It also saves a job's hyper tables as materialized queries linked to sheets, then
 * expires and deletes them later. Enabling stores the states, creates a schedule and may queue a
 * job. Disabling stores the states, invalidates the sheets' queries and drops the schedule once no
 * sheet of the workbook stays enabled. Job results enter through persistMaterializationResults,
 * and cleanupAcrossSites removes what expired.
 */
package com.elverel.domain.materializedviews.service;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.lock.ILockService;
import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.hyper.IHyperDatabase;
import com.elverel.domain.hyper.IHyperDatabaseService;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.MaterializedViewsJobStats;
import com.elverel.domain.materializedviews.MaterializedViewsSheetPerformanceStats;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.UnsupportedDatasourceType;
import com.elverel.domain.materializedviews.dao.IMaterializedQueriesDao;
import com.elverel.domain.materializedviews.dao.IMaterializedSheetsToQueriesDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsJobStatsDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSheetPerformanceDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSheetStatusDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSiteResourceLimitDao;
import com.elverel.domain.materializedviews.dao.IViewRefreshTimestampsDao;
import com.elverel.domain.materializedviews.entity.MaterializedQueriesEntity;
import com.elverel.domain.materializedviews.entity.MaterializedSheetsToQueriesEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsJobStatsEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSiteResourceLimitEntity;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.AccelerationState;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService.ChangeEncryptionStateTarget;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService.WorkbookExtractsEncryptedType;
import com.elverel.domain.materializedviews.util.MaterializedViewEntryParams;
import com.elverel.domain.materializedviews.util.MaterializedViewJobManager;
import com.elverel.domain.materializedviews.util.MaterializedViewSosDirectory;
import com.elverel.domain.materializedviews.workers.MaterializationState;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.enums.MaterializedViewsDest;
import com.elverel.nativeapi.presmodels.MaterializationResultPresModel;
import com.elverel.nativeapi.presmodels.MaterializedViewDatasourcePresModel;
import com.elverel.nativeapi.presmodels.MaterializedViewTablePresModel;
import com.elverel.resource.usage.IResourceUsageService;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;
import com.elverel.utils.Pair;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Data acceleration per sheet (view), used when the AdaptiveDataAccelerationPrototype feature is on:
 * sheets are enabled one by one in materialized_views_sheet_status, materialization results are kept
 * as materialized queries linked to the sheets they serve (materialized_queries,
 * materialized_sheets_to_queries), each backed by a published hyper database, and refreshes follow
 * the workbook's data freshness policy through a data acceleration schedule.
 */
@Service
public class AdaptiveDataAccelerationService
{
   private static final Logger S_LOGGER = LoggerFactory.getLogger(AdaptiveDataAccelerationService.class);

   // Same setting and default as DataAccelerationScheduleService: the shortest gap between two
   // scheduled refreshes.
   private static final String MIN_DATA_FRESHNESS_INTERVAL_PROPERTY = "materializedViews.MinDataFreshnessIntervalMinutes";
   /**
    * Used when the property is unset. At 240 minutes a day allows 1440 / 240 = 6 jobs per view in
    * shouldSkipDueToResourceConstraint.
    */
   private static final int DEFAULT_MIN_DATA_FRESHNESS_INTERVAL_IN_MINS = 240;

   /**
    * Divided by the freshness interval to get the cap on jobs per view per day.
    */
   private static final int MINUTES_IN_DAY = 1440;

   // Job stats and the acceleration task list cover the last month.
   private static final int STATS_WINDOW_DAYS = 30;

   // Materialized queries expired longer ago than this are deleted together with their databases.
   private static final long EXPIRED_QUERIES_RETAIN_MILLIS = 3600000L;

   /**
    * At most this many expired queries are deleted per cleanup run; any beyond that are left for
    * later runs.
    */
   private static final int CLEANUP_BATCH_SIZE = 5000;

   // Keys of the logical query files (*.mq) the materialization session writes next to its results.
   private static final String QUERY_FILE_LOGICAL_QUERY_XML = "LogicalQueryXML";
   private static final String QUERY_FILE_METADATA = "Metadata";

   /**
    * Keys of connection attributes. DBNAME is overwritten with the published database name when
    * results are saved. CLASS is read to decide whether a key encryption key id is kept.
    */
   private static final String DBNAME = "dbname";
   private static final String CLASS = "class";

   private final IAppConfig m_appConfig;
   private final ILockService m_lockService;
   private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
   private final IAuthorizationService m_authorizationService;
   private final ISiteService m_siteService;
   private final IDatasourceService m_datasourceService;
   private final ICachingPoliciesService m_cachingPoliciesService;
   /**
    * Owns the sheet state rows. Most state methods below only add empty-input guards before
    * delegating to it.
    */
   private final MaterializationStateManager m_stateManager;
   private final MaterializedViewJobManager m_jobManager;
   private final DataAccelerationScheduleService m_scheduleService;
   private final MaterializedViewsEncryptionService m_encryptionService;
   private final IMaterializedQueriesDao m_materializedQueriesDao;
   private final IMaterializedSheetsToQueriesDao m_sheetsToQueriesDao;
   private final IMaterializedViewsSheetStatusDao m_sheetStatusDao;
   private final IMaterializedViewsJobStatsDao m_jobStatsDao;
   private final IMaterializedViewsSheetPerformanceDao m_sheetPerformanceDao;
   private final IMaterializedViewsSiteResourceLimitDao m_siteResourceLimitDao;
   private final IViewRefreshTimestampsDao m_viewRefreshTimestampsDao;
   private final IHyperDatabaseService m_hyperDatabaseService;
   private final IResourceUsageService m_resourceUsageService;

   // Injected by field, as MaterializedViewService does, so the workbook service may itself depend
   // on the materialized view services.
   @Autowired
   private IWorkbookService m_workbookService;

   /**
    * Spring builds the service from these collaborators. m_workbookService is not among them and
    * is injected only after construction, so the constructor must not use it.
    */
   @Autowired
   public AdaptiveDataAccelerationService(IAppConfig appConfig,
                                          ILockService lockService,
                                          ICrossSiteQueryHandler crossSiteQueryHandler,
                                          IAuthorizationService authorizationService,
                                          ISiteService siteService,
                                          IDatasourceService datasourceService,
                                          ICachingPoliciesService cachingPoliciesService,
                                          MaterializationStateManager stateManager,
                                          MaterializedViewJobManager jobManager,
                                          DataAccelerationScheduleService scheduleService,
                                          MaterializedViewsEncryptionService encryptionService,
                                          IMaterializedQueriesDao materializedQueriesDao,
                                          IMaterializedSheetsToQueriesDao sheetsToQueriesDao,
                                          IMaterializedViewsSheetStatusDao sheetStatusDao,
                                          IMaterializedViewsJobStatsDao jobStatsDao,
                                          IMaterializedViewsSheetPerformanceDao sheetPerformanceDao,
                                          IMaterializedViewsSiteResourceLimitDao siteResourceLimitDao,
                                          IViewRefreshTimestampsDao viewRefreshTimestampsDao,
                                          IHyperDatabaseService hyperDatabaseService,
                                          IResourceUsageService resourceUsageService)
   {
      m_appConfig = appConfig;
      m_lockService = lockService;
      m_crossSiteQueryHandler = crossSiteQueryHandler;
      m_authorizationService = authorizationService;
      m_siteService = siteService;
      m_datasourceService = datasourceService;
      m_cachingPoliciesService = cachingPoliciesService;
      m_stateManager = stateManager;
      m_jobManager = jobManager;
      m_scheduleService = scheduleService;
      m_encryptionService = encryptionService;
      m_materializedQueriesDao = materializedQueriesDao;
      m_sheetsToQueriesDao = sheetsToQueriesDao;
      m_sheetStatusDao = sheetStatusDao;
      m_jobStatsDao = jobStatsDao;
      m_sheetPerformanceDao = sheetPerformanceDao;
      m_siteResourceLimitDao = siteResourceLimitDao;
      m_viewRefreshTimestampsDao = viewRefreshTimestampsDao;
      m_hyperDatabaseService = hyperDatabaseService;
      m_resourceUsageService = resourceUsageService;
   }

   /*
    * Sheet states
    */

   public Set<Integer> getEnabledSheets(int workbookId, int siteId)
   {
      return m_stateManager.getEnabledSheets(workbookId, siteId);
   }

   public Map<Integer, Boolean> storeSheetsMaterializationState(int siteId, int workbookId, Set<Integer> viewIds,
                                                               MaterializationState targetState)
   {
      // Null or empty input returns an immutable empty map, so callers must not add entries to the
      // result.
      if (CollectionUtils.isEmpty(viewIds))
      {
         return Collections.emptyMap();
      }
      return m_stateManager.storeSheetsMaterializationState(siteId, workbookId, viewIds, targetState);
   }

   /**
    * Views without a stored state are reported as Off and allowed, so every asked view has an entry.
    */
   public Map<Integer, ImmutablePair<AccelerationState, Boolean>> findAccelerationStateForViews(Set<Integer> viewIds)
   {
      // A new map, so the defaults can be added without touching the map the state manager
      // returned.
      final Map<Integer, ImmutablePair<AccelerationState, Boolean>> states = new HashMap<>();
      if (CollectionUtils.isEmpty(viewIds))
      {
         return states;
      }
      states.putAll(m_stateManager.findAccelerationStateForViews(viewIds));
      for (Integer viewId : viewIds)
      {
         // putIfAbsent keeps any stored state and fills in only the views the state manager did
         // not return. For example, asking for {5, 7} when only 5 has a state yields 5 as stored
         // and 7 as (Off, true).
         states.putIfAbsent(viewId, ImmutablePair.of(AccelerationState.Off, true));
      }
      return states;
   }

   public List<DataAccelerationInfo> findAllowedAccelerationStateInfoForViews(Set<Integer> viewIds)
   {
      if (CollectionUtils.isEmpty(viewIds))
      {
         // Empty input returns a new mutable list.
         return new ArrayList<>();
      }
      return m_stateManager.findAllowedAccelerationStateInfoForViews(viewIds);
   }

   public boolean viewAllowedToAccelerateByAdmin(int viewId)
   {
      return m_stateManager.viewAllowedToAccelerateByAdmin(viewId);
   }

   public int findNumberOfEnabledSheets(int siteId)
   {
      return m_stateManager.findCountOfEnabledSheetsBySite(siteId);
   }

   public Collection<Integer> findEnabledWorkbooksByIds(List<Integer> workbookIds, int siteId)
   {
      if (CollectionUtils.isEmpty(workbookIds))
      {
         return new ArrayList<>();
      }
      return m_stateManager.findEnabledWorkbooksByIds(workbookIds, siteId);
   }

   /**
    * Rows of [workbook id, site id, comma-separated view ids] of the sheets in the given state, at
    * most maxCount workbooks, oldest change first, across all sites.
    */
   public List<Object[]> findSheetsGroupByWorkbookInState(short state, int maxCount)
   {
      // The status rows of every site are searched, so the query goes through the cross-site
      // handler along with a description of the operation.
      return m_crossSiteQueryHandler.makeCrossSiteQuery("finding sheets to materialize",
            () -> m_sheetStatusDao.findSheetsGroupByWorkbookInState(state, maxCount));
   }

   /**
    * Stores the target state for the sheets, keeps a refresh schedule for the workbook, and queues
    * a job for the sheets when asked to materialize now.
    */
   @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
   public void enableForWorksheets(IAuthenticatedUser user, int siteId, int workbookId, Set<Integer> viewIds,
                                   boolean usesExtractsOnly, boolean shouldMaterializeNow,
                                   MaterializedViewStateForResource targetState)
   {
      // An empty set stores nothing and creates no schedule.
      if (CollectionUtils.isEmpty(viewIds))
      {
         return;
      }
      // The states are stored whatever the target is; only Enabled goes on to scheduling and job
      // queuing below.
      final Map<Integer, Boolean> stored = m_stateManager.storeSheetsMaterializationState(siteId, workbookId,
            viewIds, new MaterializationState(targetState));
      if (targetState != MaterializedViewStateForResource.Enabled)
      {
         return;
      }
      S_LOGGER.info("materialized-views: enabled views {} of workbook id {} on site id {}", viewIds, workbookId, siteId);
      // Runs on every Enabled call, whether or not any sheet was newly enabled.
      m_scheduleService.createScheduleBasedOnCachingPolicy(workbookId, siteId);

      if (shouldMaterializeNow)
      {
         // Sheets of extract-only workbooks need a job only when they were newly enabled; sheets on
         // other connections are materialized again whatever their state.
         final Set<Integer> viewIdsToMaterialize = new HashSet<>();
         for (Integer viewId : viewIds)
         {
            // Example: in an extract-only workbook, views {1, 2} with stored results {1: true, 2:
            // false} queue only view 1; in a workbook with a live connection both are queued. A
            // view missing from the returned map counts as not newly enabled.
            if (!usesExtractsOnly || Boolean.TRUE.equals(stored.get(viewId)))
            {
               viewIdsToMaterialize.add(viewId);
            }
         }
         // Skips queuing an empty job when every sheet of an extract-only workbook was already
         // enabled.
         if (!viewIdsToMaterialize.isEmpty())
         {
            // Uses the current time as the change time and SiteSubscribed as the trigger, whatever
            // led to the enable.
            m_jobManager.queueMaterializedViewsJobAndChangeState(user, workbookId, viewIdsToMaterialize, new Date(),
                  MaterializedViewTriggerEvent.SiteSubscribed);
         }
      }
   }

   /**
    * Stores the target state (Disabled or AdminDisallowed) for the sheets, all enabled sheets of the
    * workbook when viewIds is null, invalidates their materialized views and drops the workbook's
    * schedule once no sheet is enabled.
    */
   @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
   public void disableForWorksheets(IAuthenticatedUser user, int siteId, int workbookId, Set<Integer> viewIds,
                                    MaterializedViewStateForResource targetState)
   {
      // Null means every enabled sheet of the workbook. An empty set disables nothing, but the
      // schedule check below still runs.
      final Set<Integer> viewIdsToDisable = viewIds == null ? m_stateManager.getEnabledSheets(workbookId, siteId) : viewIds;
      if (!CollectionUtils.isEmpty(viewIdsToDisable))
      {
         m_stateManager.storeSheetsMaterializationState(siteId, workbookId, viewIdsToDisable,
               new MaterializationState(targetState));
         // The current time is the upper bound, so every query of these sheets created so far is
         // unlinked.
         invalidateMaterializedViews(viewIdsToDisable, new Date());
         S_LOGGER.info("materialized-views: set views {} of workbook id {} on site id {} to {}", viewIdsToDisable,
               workbookId, siteId, targetState);
      }
      // Read after the states are stored, so the sheets just disabled are no longer counted. The
      // schedule stays while any other sheet of the workbook is still enabled.
      if (CollectionUtils.isEmpty(m_stateManager.getEnabledSheets(workbookId, siteId)))
      {
         m_scheduleService.removeSchedule(workbookId, siteId);
      }
   }

   public void assertNoDisallowedViews(int siteId, int workbookId, Set<Integer> viewIds)
   {
      // A null or empty set passes. Otherwise a single admin-disallowed view among the given views
      // makes the call throw.
      if (!CollectionUtils.isEmpty(viewIds) && m_stateManager.containsAdminDisallowedView(siteId, workbookId, viewIds))
      {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
               "materialized-views: only a site or system administrator can enable views disallowed for acceleration");
      }
   }

   /**
    * Sets the enable and disable acceleration actions of a view for the user: only an administrator,
    * or the workbook owner where the site lets owners accelerate, may change them; a view disallowed
    * by an administrator can only be enabled by an administrator.
    */
   public void allowDataAccelerationActions(IAuthenticatedUser user, Map<ContentAction, Boolean> actionsMap, int viewId)
   {
      // The view is fetched for this user. A null view turns both actions off, and nothing else is
      // checked.
      final IView view = m_workbookService.getView(user, viewId);
      if (view == null)
      {
         actionsMap.put(ContentAction.ENABLE_ACCELERATION, false);
         actionsMap.put(ContentAction.DISABLE_ACCELERATION, false);
         return;
      }
      final int siteId = view.getSiteId();
      // A site administrator counts as an admin only on the view's own site; a system
      // administrator counts on every site.
      final boolean admin = user.isSystemAdmin() || (user.isSiteAdmin() && user.getSiteId() == siteId);
      boolean authorized = admin;
      if (!authorized)
      {
         // Only non-admins reach these lookups. An owner also needs a site mode that lets
         // non-admins accelerate. A stored mode value with no matching constant makes
         // canNonAdminsAccelerate throw IllegalArgumentException.
         final IWorkbook workbook = m_workbookService.getWorkbook(user, view.getWorkbookId());
         final ISite site = m_siteService.getSite(user, siteId);
         authorized = workbook != null && workbook.getOwnerId() == user.getUserId()
               && Boolean.TRUE.equals(SiteMaterializedViewsMode.canNonAdminsAccelerate(site.getMaterializedViewsMode()));
      }
      // Example: an owner on an owner-allowed site viewing an enabled view gets enable false and
      // disable true. For a view an administrator disallowed that is not yet enabled, the owner
      // gets enable false while an admin gets enable true.
      final boolean enabled = m_stateManager.isSheetEnabled(siteId, viewId);
      final boolean allowed = admin || m_stateManager.viewAllowedToAccelerateByAdmin(viewId);
      actionsMap.put(ContentAction.ENABLE_ACCELERATION, authorized && allowed && !enabled);
      actionsMap.put(ContentAction.DISABLE_ACCELERATION, authorized && enabled);
   }

   /*
    * Site resources
    */

   /**
    * The number of sheets that can still be enabled on the site: its views limit minus the enabled
    * sheets, or Integer.MAX_VALUE when the site has no limit (-1). Online the configured default
    * limit applies; on premises the stored site setting, else the configured default.
    */
   public int findSheetEnableQuota(int siteId)
   {
      // Example: a limit of 50 with 48 enabled sheets leaves a quota of 2. A limit of 10 with 12
      // enabled sheets leaves -2, so hasResource fails even when asked for zero sheets.
      final int limit = findViewsLimit(siteId);
      if (limit == -1)
      {
         return Integer.MAX_VALUE;
      }
      return limit - findNumberOfEnabledSheets(siteId);
   }

   public boolean hasResource(int siteId, int adviseEnableSheetsNumber)
   {
      // Asking for zero sheets succeeds whenever the quota is not negative. With no limit, any
      // request succeeds.
      return findSheetEnableQuota(siteId) >= adviseEnableSheetsNumber;
   }

   private int findViewsLimit(int siteId)
   {
      // A missing flag counts as false, so a deployment with neither flag set is treated as on
      // premises.
      final boolean onPrem = !m_appConfig.getProperty("saas.enabled", Boolean.class).orElse(false)
            && !m_appConfig.getProperty("public.enabled", Boolean.class).orElse(false);
      if (!onPrem)
      {
         // Online every site shares this configured limit, and the per-site limit rows are never
         // read.
         return m_appConfig.getInt("materializedViews.DefaultTableauOnlineViewsLimitPerSite");
      }
      final MaterializedViewsSiteResourceLimitEntity limitEntity = m_siteResourceLimitDao.findBySiteId(siteId);
      // A stored row takes precedence over the configured default, even when its limit is -1,
      // which findSheetEnableQuota treats as unlimited.
      return limitEntity != null ? limitEntity.getViewsLimit()
            : m_appConfig.getInt("materializedViews.DefaultTableauOnPremViewsLimitPerSite");
   }

   /**
    * A job is skipped when one of its views already ran as many jobs today as the fastest allowed
    * refresh schedule would (a day divided by the minimum data freshness interval).
    */
   public boolean shouldSkipDueToResourceConstraint(int siteId, int workbookId, Set<Integer> viewIds)
   {
      if (CollectionUtils.isEmpty(viewIds))
      {
         return false;
      }
      // Both Math.max calls keep the result at least 1 and prevent dividing by zero. An interval
      // of 0 is treated as 1 minute, giving 1440 jobs, and an interval over 1440 minutes still
      // allows one job. Integer division applies: 240 gives 6, and 100 gives 14.
      final int maxJobsPerDay = Math.max(1, MINUTES_IN_DAY / Math.max(1, minDataFreshnessIntervalMinutes()));
      // Jobs are counted from the local midnight that startOfToday returns, so the allowance
      // resets at the start of each server day.
      final int exceeding = m_jobStatsDao.findNumOfViewsExceedingMaxJobCount(siteId, viewIds, maxJobsPerDay, startOfToday());
      if (exceeding > 0)
      {
         S_LOGGER.info("materialized-views: skipping job for workbook id {} on site id {}: {} of views {} ran {} or more jobs today",
               workbookId, siteId, exceeding, viewIds, maxJobsPerDay);
         return true;
      }
      return false;
   }

   /*
    * Job statistics
    */

   /**
    * Adds the job to today's statistics of each of its views.
    */
   @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
   public void saveAccelerationJobStats(int siteId, Set<Integer> viewIds, int jobCount, float jobRuntimeSec)
   {
      // Returns before taking the lock when there is nothing to record.
      if (CollectionUtils.isEmpty(viewIds))
      {
         return;
      }
      final Date today = startOfToday();
      // Taken before today's rows are read, so this read-then-update is ordered against other
      // callers that take the same site lock.
      m_lockService.lockOnStringsWithBlocking("MaterializedViewsJobStats", String.valueOf(siteId));
      final Map<Integer, MaterializedViewsJobStatsEntity> statsByView = new HashMap<>();
      for (MaterializedViewsJobStatsEntity stats : m_jobStatsDao.getJobStats(siteId, viewIds, today))
      {
         statsByView.put(stats.getViewId(), stats);
      }
      for (Integer viewId : viewIds)
      {
         final MaterializedViewsJobStatsEntity stats = statsByView.get(viewId);
         if (stats == null)
         {
            // A view's first job of the day creates its row holding this job's count and run time.
            m_jobStatsDao.persist(new MaterializedViewsJobStatsEntity(siteId, viewId, today, jobCount, jobRuntimeSec));
         }
         else
         {
            // Later jobs on the same day add to the count and to the total run time; the stored
            // time is a total, not an average. Example: a row of 2 jobs and 30.0 seconds plus a
            // job of 1 and 12.5 seconds becomes 3 jobs and 42.5 seconds.
            stats.setJobCount(stats.getJobCount() + jobCount);
            stats.setJobTotalRunTimeSec(stats.getJobTotalRunTimeSec() + jobRuntimeSec);
         }
      }
   }

   public Collection<MaterializedViewsJobStats> getAccelerationJobStats(int siteId, Collection<Integer> viewIds, Date earliest)
   {
      // Empty input returns a new list before any query runs.
      if (CollectionUtils.isEmpty(viewIds))
      {
         return new ArrayList<>();
      }
      return m_jobStatsDao.getJobAggregatedStats(siteId, viewIds, earliest);
   }

   /**
    * The views of the site (from the filter, else the user's) that are not disabled, with their last
    * month's job and load statistics.
    */
   public PageOfItems<DataAccelerationInfo> getAccelerationInfoForNotDisabledViews(IAuthenticatedUser user,
                                                                                 FilterParams filter,
                                                                                 List<SortOrderClause> sorts,
                                                                                 PagingParams paging)
   {
      // Without a filter the user's own site is used. With a filter the site comes from the
      // filter, and a null site selects the all-sites query below.
      final Integer siteId = filter == null ? Integer.valueOf(user.getSiteId()) : filter.getSiteId(user);
      // Without paging, every row is returned starting from the first.
      final PagingParams pagingParams = paging != null ? paging : new PagingParams(0, Integer.MAX_VALUE);
      // The window reaches back 30 days from this instant, not from midnight.
      final Date earliest = Date.from(Instant.now().minus(STATS_WINDOW_DAYS, ChronoUnit.DAYS));
      final List<SortOrderClause> sortOrder = sorts != null ? sorts : new ArrayList<>();
      final List<DataAccelerationInfo> items = siteId == null
            ? m_jobStatsDao.getAccelerationInfoForNotDisabledViewsForSysAdmin(earliest, sortOrder, pagingParams, filter)
            : m_jobStatsDao.getAccelerationInfoForNotDisabledViewsBySite(siteId, earliest, sortOrder, pagingParams, filter);
      // The total counts every matching view, not just those on this page, and goes through the
      // same site and filter.
      final int totalCount = m_sheetStatusDao.getNotDisabledViewsCount(siteId, filter);
      final int startIndex = pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
      // Reports more pages while this page ends before the total. Example: start 20 with 10 items
      // and a total of 35 gives 30 < 35, so true; start 30 with 5 items gives 35, so false.
      return new PageOfItems<>(items, totalCount, startIndex + items.size() < totalCount);
   }

   /**
    * Recommended when the view's query batches take at least half of its load time; null when the
    * view has no load statistics.
    */
   public Boolean isAccelerationRecommendedForView(Integer viewId)
   {
      if (viewId == null)
      {
         return null;
      }
      final MaterializedViewsSheetPerformanceStats stats = m_sheetPerformanceDao.findQueryBatchStatsByViewId(viewId);
      // Returns null rather than false when there is nothing to judge: no row, no loads, or no
      // positive load time.
      if (stats == null || stats.getLoadCount() == 0 || stats.getTotalLoadTimeInSeconds() <= 0)
      {
         return null;
      }
      // Compares without dividing. Example: 6.0 seconds of batches over a 10.0 second load gives
      // 12.0 >= 10.0, so acceleration is recommended; 4.0 seconds gives 8.0, so it is not.
      return stats.getTotalQueryBatchTimeInSeconds() * 2 >= stats.getTotalLoadTimeInSeconds();
   }

   /*
    * Workbook prerequisites
    */

   /**
    * Counts of the workbook's data connections by kind: embedded or published, extract or live.
    */
   public static class WorkbookDataConnectionStats
   {
      private final int m_numEmbeddedExtractConnections;
      private final int m_numEmbeddedLiveConnections;
      private final int m_numPublishedExtractConnections;
      private final int m_numPublishedLiveConnections;

      public WorkbookDataConnectionStats(int numEmbeddedExtractConnections, int numEmbeddedLiveConnections,
                                         int numPublishedExtractConnections, int numPublishedLiveConnections)
      {
         m_numEmbeddedExtractConnections = numEmbeddedExtractConnections;
         m_numEmbeddedLiveConnections = numEmbeddedLiveConnections;
         m_numPublishedExtractConnections = numPublishedExtractConnections;
         m_numPublishedLiveConnections = numPublishedLiveConnections;
      }

      public int getNumEmbeddedExtractConnections()
      {
         return m_numEmbeddedExtractConnections;
      }

      public int getNumEmbeddedLiveConnections()
      {
         return m_numEmbeddedLiveConnections;
      }

      public int getNumPublishedExtractConnections()
      {
         return m_numPublishedExtractConnections;
      }

      public int getNumPublishedLiveConnections()
      {
         return m_numPublishedLiveConnections;
      }

      /**
       * True when the workbook has extract connections and no live ones.
       */
      public boolean usesExtractsOnly()
      {
         // A workbook with no connections at all is not extract-only. Example: counts of 2, 0, 1,
         // 0 give true; counts of 0, 0, 0, 0 give false.
         return m_numEmbeddedLiveConnections == 0 && m_numPublishedLiveConnections == 0
               && (m_numEmbeddedExtractConnections + m_numPublishedExtractConnections) > 0;
      }
   }

   public WorkbookDataConnectionStats findWorkbookDataConnectionStats(IAuthenticatedUser user, int workbookId)
   {
      // Each datasource is counted once: as published first, otherwise as embedded with a
      // refreshable extract, otherwise as embedded live.
      int embeddedExtract = 0;
      int embeddedLive = 0;
      int published = 0;
      final List<IDatasource> datasources = m_datasourceService.getDatasourcesForWorkbook(user, workbookId);
      if (datasources != null)
      {
         for (IDatasource datasource : datasources)
         {
            // Published connections are not split into extract and live here; the published
            // extracts list below makes that split.
            if (datasource.connectsToPublished())
            {
               published++;
            }
            else if (datasource.hasRefreshableExtract())
            {
               embeddedExtract++;
            }
            else
            {
               embeddedLive++;
            }
         }
      }
      final List<IDatasourceService.ProxyAndPublishedDatasource> publishedExtracts =
            m_datasourceService.getPublishedExtracts(user, workbookId);
      // The published extract count is capped at the number of published connections, so the live
      // remainder is never negative. Example: 3 published and 2 extracts give 2 extract and 1
      // live; 1 published and 4 extracts give 1 and 0.
      final int publishedExtract = Math.min(published, publishedExtracts == null ? 0 : publishedExtracts.size());
      return new WorkbookDataConnectionStats(embeddedExtract, embeddedLive, publishedExtract, published - publishedExtract);
   }

   /**
    * Workbooks without extracts are always supported; those with encrypted extracts only when
    * materialized views for encrypted extracts are turned on.
    */
   public boolean encryptionStateSupported(IAuthenticatedUser user, IWorkbook workbook,
                                           WorkbookDataConnectionStats workbookDataConnectionStats)
   {
      // A null stats object skips this shortcut and falls through to the checks below.
      if (workbookDataConnectionStats != null && workbookDataConnectionStats.getNumEmbeddedExtractConnections() == 0
            && workbookDataConnectionStats.getNumPublishedExtractConnections() == 0)
      {
         return true;
      }
      // With the feature on, encrypted extracts are accepted without asking the encryption
      // service.
      if (m_appConfig.getProperty("features.MaterializeViewsForEncryptedExtracts", Boolean.class).orElse(false))
      {
         return true;
      }
      // Otherwise only a workbook whose extracts are not encrypted passes.
      return m_encryptionService.getWorkbookExtractsEncryptedType(user, workbook) == WorkbookExtractsEncryptedType.None;
   }

   public List<UnsupportedDatasourceType> findUnsupportedDatasourceTypes(IAuthenticatedUser user, Integer viewId)
   {
      final List<UnsupportedDatasourceType> unsupported = new ArrayList<>();
      // A null view gives an empty list. Only the two live kinds are reported here, and a
      // published connection counts only when it is not an extract.
      final IView view = m_workbookService.getView(user, viewId);
      if (view == null)
      {
         return unsupported;
      }
      final WorkbookDataConnectionStats stats = findWorkbookDataConnectionStats(user, view.getWorkbookId());
      if (stats.getNumEmbeddedLiveConnections() > 0)
      {
         unsupported.add(UnsupportedDatasourceType.LIVE_CONNECTION);
      }
      if (stats.getNumPublishedLiveConnections() > 0)
      {
         unsupported.add(UnsupportedDatasourceType.PUBLISHED_DATASOURCE);
      }
      return unsupported;
   }

   /**
    * Whether every connection of the workbook that needs a credential has one embedded, as the
    * site's service process user sees it.
    */
   public boolean credentialEmbedded(int siteId, int workbookId, int ownerId)
   {
      // The check runs as the site's service process user, not as whoever triggered it.
      final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
      final boolean embedded = !workbookMissingRequiredCredential(serviceUser, workbookId);
      if (!embedded)
      {
         S_LOGGER.info("materialized-views: workbook id {} owned by user id {} on site id {} misses a credential",
               workbookId, ownerId, siteId);
      }
      return embedded;
   }

   /**
    * The same check for the workbook of the given view.
    */
   public boolean credentialEmbedded(IAuthenticatedUser user, int viewId)
   {
      // This overload checks as the calling user and logs nothing. A null view counts as having no
      // embedded credential.
      final IView view = m_workbookService.getView(user, viewId);
      if (view == null)
      {
         return false;
      }
      return !workbookMissingRequiredCredential(user, view.getWorkbookId());
   }

   private boolean workbookMissingRequiredCredential(IAuthenticatedUser user, int workbookId)
   {
      final List<IDataConnection> dataConnections = m_workbookService.getDataConnectionsForWorkbook(user, workbookId);
      // A workbook with no connections cannot be missing a credential.
      if (CollectionUtils.isEmpty(dataConnections))
      {
         return false;
      }
      for (IDataConnection conn : dataConnections)
      {
         // The published datasource is looked up by the connection's database name used as a
         // repository url. If it cannot be found, it is skipped instead of being treated as
         // missing a credential.
         if (StringUtils.equals(conn.getDBClass(), "sqlproxy"))
         {
            // A connection to a published datasource: that datasource's own connections count.
            final IDatasource publishedDS = m_datasourceService.findByRepositoryUrl(conn.getDBName(), conn.getSiteId());
            if (publishedDS == null)
            {
               continue;
            }
            final List<IDataConnection> publishedConnections =
                  m_datasourceService.getDataConnectionsForDatasource(user, publishedDS.getId());
            if (publishedConnections != null)
            {
               for (IDataConnection publishedConnection : publishedConnections)
               {
                  // Only one level is followed: the published datasource's connections are checked
                  // directly, even when one of them is itself a sqlproxy connection.
                  if (dataConnectionMissingCredential(publishedConnection))
                  {
                     return true;
                  }
               }
            }
         }
         else if (dataConnectionMissingCredential(conn))
         {
            return true;
         }
      }
      return false;
   }

   private static boolean dataConnectionMissingCredential(IDataConnection dataConnection)
   {
      final String authentication = dataConnection.getAuthentication();
      // A credential is needed only when the authentication mode is in MaterializedViewService's
      // list; in that case a connection without a password is missing one. A null mode never needs
      // a credential.
      return authentication != null && MaterializedViewService.AUTH_MODES_NEED_CREDENTIAL.contains(authentication)
            && !dataConnection.hasPassword();
   }

   /*
    * Data freshness policy and scheduling
    */

   /**
    * Supported unless the workbook's data freshness policy wants data fresher than the shortest
    * interval between scheduled refreshes. Without a policy (or bounds) the default freshness
    * applies, which the schedule honours.
    */
   public boolean dataFreshnessPolicySupported(int siteId, int workbookId)
   {
      // The parameters are ordered (siteId, workbookId), while assertDataFreshnessPolicySupported
      // and the caching policy lookup take (workbookId, siteId).
      final ICachingPolicy cachingPolicy = m_cachingPoliciesService.findCachingPolicy(workbookId, siteId);
      if (cachingPolicy == null)
      {
         return true;
      }
      // The bounds are computed for the current moment, and only the upper bound decides the
      // outcome.
      final ImmutablePair<Integer, Integer> bounds = cachingPolicy.getMinutesFromLowerAndUpperFreshnessBounds(new Date());
      if (bounds == null || bounds.right == null)
      {
         return true;
      }
      // Example with the default of 240 minutes: an upper bound of 360 is supported, 120 is not,
      // and exactly 240 is supported.
      return bounds.right >= minDataFreshnessIntervalMinutes();
   }

   public void assertDataFreshnessPolicySupported(int workbookId, int siteId)
   {
      if (!dataFreshnessPolicySupported(siteId, workbookId))
      {
         throw new MaterializedViewException(MaterializedViewErrorCode.SCHEDULE_INTERVAL_LARGER_THAN_DATA_REFRESH_RATE,
               String.format("materialized-views: the data freshness policy of workbook %d asks for refreshes more often"
                     + " than every %d minutes", workbookId, minDataFreshnessIntervalMinutes()));
      }
   }

   /**
    * Follows a changed data freshness policy: the workbook's refresh schedule is rebuilt from it, or,
    * when acceleration cannot honour it, the workbook's sheets are disabled.
    */
   @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
   public void handleDataFreshnessPolicyUpdate(IAuthenticatedUser user, int workbookId)
   {
      // A null workbook, or one with no enabled sheets, is left alone and keeps its schedule.
      final IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);
      if (workbook == null)
      {
         return;
      }
      final int siteId = workbook.getSiteId();
      final Set<Integer> enabledSheets = m_stateManager.getEnabledSheets(workbookId, siteId);
      if (CollectionUtils.isEmpty(enabledSheets))
      {
         return;
      }
      if (dataFreshnessPolicySupported(siteId, workbookId))
      {
         // The schedule is rebuilt from the new policy through the same call that enabling makes.
         m_scheduleService.createScheduleBasedOnCachingPolicy(workbookId, siteId);
      }
      else
      {
         S_LOGGER.info("materialized-views: disabling views {} of workbook id {}: data freshness policy not supported",
               enabledSheets, workbookId);
         // The per-site status lock is taken before disabling, so these state changes are ordered
         // against other holders of that lock.
         m_lockService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", String.valueOf(siteId));
         // Passes the set found above instead of null, so exactly those sheets are disabled.
         // disableForWorksheets then removes the schedule once the state manager reports no
         // enabled sheet.
         disableForWorksheets(user, siteId, workbookId, enabledSheets, MaterializedViewStateForResource.Disabled);
      }
   }

   public void queueScheduledJobs(Date timestamp, int maxNumJobs)
   {
      m_scheduleService.queueScheduledJobs(timestamp, maxNumJobs);
   }

   /**
    * Queues a materialize views job for the sheets, all enabled sheets of the workbook when viewIds
    * is null, and marks them JobSubmitted.
    */
   public void queueMaterializedViewsJob(IAuthenticatedUser user, int workbookId, Set<Integer> viewIds, Date changedAt,
                                         MaterializedViewTriggerEvent trigger)
   {
      // Null means every enabled sheet, looked up on the user's site rather than on a site taken
      // from the workbook.
      final Set<Integer> viewIdsToQueue = viewIds != null ? viewIds : m_stateManager.getEnabledSheets(workbookId, user.getSiteId());
      if (CollectionUtils.isEmpty(viewIdsToQueue))
      {
         S_LOGGER.debug("materialized-views: no enabled views to materialize for workbook id {}", workbookId);
         return;
      }
      m_jobManager.queueMaterializedViewsJobAndChangeState(user, workbookId, viewIdsToQueue, changedAt, trigger);
   }

   /*
    * Materialized queries
    */

   public boolean allSheetsContainsNewerMaterializedViews(Set<Integer> viewIds, Date timestamp)
   {
      // An empty or null set returns false, not true, so callers do not treat nothing as fully
      // materialized.
      if (CollectionUtils.isEmpty(viewIds))
      {
         return false;
      }
      return m_materializedQueriesDao.allSheetsContainsNewerMaterializedViews(viewIds, timestamp);
   }

   /**
    * Unlinks the workbook's materialized queries created up to the timestamp and expires those no
    * sheet uses any more.
    */
   @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
   public void invalidateMaterializedViews(int workbookId, Date timestampUpperbound)
   {
      // Workbook-wide: every link to these queries is removed, whichever sheet it belongs to.
      final List<Integer> queryIds = m_materializedQueriesDao.getMaterializedQueryIdsCreatedBefore(workbookId, timestampUpperbound);
      if (CollectionUtils.isEmpty(queryIds))
      {
         return;
      }
      // Links are removed first, and the same ids are then handed to the expiry step.
      m_sheetsToQueriesDao.deleteEntriesByQueryIds(queryIds);
      m_materializedQueriesDao.expireOrphanedMaterializedViews(queryIds);
   }

   /**
    * Unlinks the sheets from their materialized queries created up to the timestamp and expires the
    * queries no sheet uses any more.
    */
   @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
   public void invalidateMaterializedViews(Set<Integer> viewIds, Date timestampUpperbound)
   {
      if (CollectionUtils.isEmpty(viewIds))
      {
         return;
      }
      final List<Integer> queryIds = m_materializedQueriesDao.getMaterializedQueryIdsCreatedBefore(viewIds, timestampUpperbound);
      if (CollectionUtils.isEmpty(queryIds))
      {
         return;
      }
      // Unlike the workbook overload, only these sheets' links are removed; other sheets keep
      // their links to the same queries.
      m_sheetsToQueriesDao.deleteEntriesByViewIdsAndQueryIds(viewIds, queryIds);
      m_materializedQueriesDao.expireOrphanedMaterializedViews(queryIds);
   }

   /**
    * Drops the states of disabled sheets and sites, unlinks and expires what no sheet uses, deletes
    * the materialized queries expired over an hour ago together with their hyper databases, and old
    * refresh timestamps.
    *
    * @return the number of materialized queries deleted
    */
   public int cleanupMaterializedViewsRelatedResources()
   {
      // The whole cleanup runs as one cross-site query, because it touches rows of every site.
      return m_crossSiteQueryHandler.makeCrossSiteQuery("cleaning up materialized views", this::cleanupAcrossSites);
   }

   private int cleanupAcrossSites()
   {
      // Sheet states go first, then orphaned links, then orphaned queries are expired. Only
      // queries that expired over an hour ago are deleted below, so a query expired in this run
      // survives it.
      final int droppedStates = m_sheetStatusDao.deleteDisabledSheets() + m_sheetStatusDao.deleteEntriesForDisabledSites();
      final int unlinked = m_sheetsToQueriesDao.deleteOrphanedEntries();
      final int expired = m_materializedQueriesDao.expireOrphanedMaterializedViews();
      S_LOGGER.debug("materialized-views: cleanup dropped {} sheet states, {} sheet links, expired {} queries",
            droppedStates, unlinked, expired);

      // Expired queries are kept for 3,600,000 ms, one hour, before deletion; a query that expired
      // 30 minutes ago waits for a later run.
      final Date threshold = new Date(System.currentTimeMillis() - EXPIRED_QUERIES_RETAIN_MILLIS);
      final List<MaterializedQueriesEntity> expiredQueries =
            m_materializedQueriesDao.getUnusedViewsExpiredBeforeTimestamp(threshold, CLEANUP_BATCH_SIZE);
      int deleted = 0;
      if (!CollectionUtils.isEmpty(expiredQueries))
      {
         final List<Integer> ids = new ArrayList<>();
         // Keyed by database id, so a database shared by several expired queries is released only
         // once. If those queries name different workbooks, the last one seen is kept.
         final Map<Integer, Integer> hyperDatabaseToWorkbook = new LinkedHashMap<>();
         for (MaterializedQueriesEntity query : expiredQueries)
         {
            ids.add(query.getId());
            // A null or non-positive database id has no database to release.
            if (query.getHyperDatabaseId() != null && query.getHyperDatabaseId() > 0)
            {
               hyperDatabaseToWorkbook.put(query.getHyperDatabaseId(), query.getWorkbookId());
            }
         }
         // The query rows are deleted before any database, and a failure with a database below
         // does not bring them back.
         deleted = m_materializedQueriesDao.deleteByIds(ids);
         // Every query of these databases is expired, so the databases go with them.
         for (Map.Entry<Integer, Integer> entry : hyperDatabaseToWorkbook.entrySet())
         {
            // Each database is handled on its own: a RuntimeException is logged and the loop moves
            // on to the next database.
            try
            {
               // The workbook's resource entry is removed first. The database itself is deleted
               // only if it is found and the database service judges it unused.
               m_resourceUsageService.deleteEntry(ResourceHolderType.Workbook, entry.getValue(),
                     ResourceType.MaterializedView, entry.getKey());
               final IHyperDatabase database = m_hyperDatabaseService.findById(entry.getKey());
               if (database != null)
               {
                  m_hyperDatabaseService.deleteDatabaseIfUnused(database);
               }
            }
            catch (RuntimeException ex)
            {
               S_LOGGER.error("materialized-views: unable to delete hyper database {}: {}", entry.getKey(), ex.getMessage());
            }
         }
      }
      // Runs on every cleanup, even when nothing expired.
      m_viewRefreshTimestampsDao.deleteOlderThanMaterializationTimestamp();
      if (deleted > 0)
      {
         S_LOGGER.info("materialized-views: deleted {} expired materialized queries", deleted);
      }
      // The count covers deleted queries only, not dropped states, links or expiries.
      return deleted;
   }

   /**
    * Saves what a materialize views job built for the enabled sheets: one materialized query per
    * materialized hyper table, linked to the enabled sheets that use it, pointing at the hyper
    * database its file was published as (which the workbook holds as a resource). Tables
    * materialized to the external cache leave nothing to save.
    *
    * @return true once the results are saved
    */
   @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
   public boolean persistMaterializationResults(IAuthenticatedUser user, int workbookId,
                                                MaterializationResultWrapper resultWrapper, Date jobTriggerTime,
                                                WorkbookExtractsEncryptedType encryptedType, String kekId,
                                                Map<String, ImmutablePair<String, Integer>> fileNameToHyperNameIdPair)
   {
      final MaterializationResultPresModel presModel = resultWrapper.getResultPresModel();
      final SheetNameViewIdMappings mappings = resultWrapper.getSheetNameViewIdMappings();
      if (presModel == null || presModel.tables == null || mappings == null)
      {
         // A missing result, table list or mapping still returns true; nothing is saved and the
         // wrapper's materialized flag stays as it came.
         return true;
      }
      // Rows are written under the user's site, not a site read from the workbook.
      final int siteId = user.getSiteId();
      final Map<String, MaterializedViewDatasourcePresModel> datasources = new HashMap<>();
      if (presModel.datasources != null)
      {
         for (MaterializedViewDatasourcePresModel datasource : presModel.datasources)
         {
            // Keyed by name; when two datasources share a name, the last one wins.
            datasources.put(datasource.datasourceName, datasource);
         }
      }
      // Only the first directory of the pair, the query directory, is read. Without it every query
      // file is unreadable, so every table is skipped with a warning.
      final Path queryDirectory = resultWrapper.getQueryAndViewDirectoryPair() == null
            || resultWrapper.getQueryAndViewDirectoryPair().first == null ? null
            : Paths.get(resultWrapper.getQueryAndViewDirectoryPair().first.getSosWorkingPath());
      final Map<String, ImmutablePair<String, Integer>> hyperDatabases =
            fileNameToHyperNameIdPair == null ? Collections.emptyMap() : fileNameToHyperNameIdPair;

      boolean anyMaterialized = false;
      final Set<Integer> heldDatabases = new HashSet<>();
      for (MaterializedViewTablePresModel table : presModel.tables)
      {
         // Only materialized tables whose destination is hyper are saved.
         if (table == null || !table.isMaterialized || table.materializedViewsDest != MaterializedViewsDest.hyper)
         {
            continue;
         }
         // Sheet names that are not enabled sheets of the job are dropped, and a table that serves
         // none of them is skipped.
         final Set<Integer> viewIds = mappings.getViewIds(table.sheetNames);
         final MaterializedViewDatasourcePresModel datasource = datasources.get(table.datasourceName);
         if (viewIds.isEmpty() || datasource == null || datasource.databaseFilePath == null)
         {
            continue;
         }
         // The published database is looked up by the file name alone of the datasource's database
         // path. For example, a path ending in /x/abc.hyper looks up "abc.hyper".
         final ImmutablePair<String, Integer> hyperDatabase =
               hyperDatabases.get(Paths.get(datasource.databaseFilePath).getFileName().toString());
         final Map<String, String> logicalQuery = readQueryFile(queryDirectory, table.queryFileName);
         if (hyperDatabase == null || logicalQuery == null)
         {
            S_LOGGER.warn("materialized-views: no published database or query file for table {} of workbook id {}",
                  table.tableName, workbookId);
            continue;
         }
         // Copied so the datasource's own attributes are not changed; only the copy's dbname is
         // replaced with the published database name.
         final Map<String, String> mvConnectionAttributes = datasource.materializedConnectionAttributes == null
               ? new HashMap<>() : new HashMap<>(datasource.materializedConnectionAttributes);
         mvConnectionAttributes.put(DBNAME, hyperDatabase.left);
         // The execution time falls back to the job trigger time when it is missing or unreadable.
         // The kek id is kept only when shouldSaveKekId accepts the source connection.
         final MaterializedViewEntryParams params = new MaterializedViewEntryParams(
               table.materializedViewIndexingKey,
               logicalQuery.get(QUERY_FILE_LOGICAL_QUERY_XML),
               logicalQuery.get(QUERY_FILE_METADATA),
               mvConnectionAttributes,
               datasource.sourceConnectionAttributes,
               table.tableName,
               table.relationXml,
               parseTimestamp(table.queryExecutionTimestamp, jobTriggerTime),
               jobTriggerTime,
               shouldSaveKekId(datasource.sourceConnectionAttributes, encryptedType) ? kekId : null,
               viewIds,
               true,
               hyperDatabase.right);
         // One row is written per table, and the returned id links each enabled view that uses it.
         final int materializedQueryId = m_materializedQueriesDao.persistMaterializedQueriesEntity(params, siteId, workbookId);
         for (Integer viewId : viewIds)
         {
            m_sheetsToQueriesDao.persist(new MaterializedSheetsToQueriesEntity(viewId, materializedQueryId, siteId));
         }
         // Set.add returns false for a database already seen in this call, so a database shared by
         // several tables gets a single resource entry.
         if (heldDatabases.add(hyperDatabase.right))
         {
            m_resourceUsageService.createEntry(user, ResourceHolderType.Workbook, workbookId, ResourceType.MaterializedView,
                  hyperDatabase.right, hyperDatabase.left);
         }
         anyMaterialized = true;
      }
      // Overwrites the session's flag: it is true only if at least one hyper table was saved in
      // this call.
      resultWrapper.setMaterialized(anyMaterialized);
      // Every path returns true. A failure surfaces as an exception, which rolls the transaction
      // back.
      return true;
   }

   /**
    * The logical query and metadata of a query file (a JSON object), or null when it cannot be read.
    */
   private static Map<String, String> readQueryFile(Path queryDirectory, String queryFileName)
   {
      if (queryDirectory == null || StringUtils.isEmpty(queryFileName))
      {
         return null;
      }
      try
      {
         // The file is read as UTF-8 and parsed as one JSON object. Any read or parse failure is
         // logged and gives null.
         final JSONObject json = new JSONObject(new String(Files.readAllBytes(queryDirectory.resolve(queryFileName)),
               StandardCharsets.UTF_8));
         final Map<String, String> result = new HashMap<>();
         // optString with a null default keeps a missing key null.
         result.put(QUERY_FILE_LOGICAL_QUERY_XML, json.optString(QUERY_FILE_LOGICAL_QUERY_XML, null));
         result.put(QUERY_FILE_METADATA, json.optString(QUERY_FILE_METADATA, null));
         // A file without the logical query is treated as unreadable, while missing metadata is
         // allowed to stay null.
         return result.get(QUERY_FILE_LOGICAL_QUERY_XML) == null ? null : result;
      }
      catch (Exception ex)
      {
         S_LOGGER.error("materialized-views: unable to read query file {}: {}", queryFileName, ex.getMessage());
         return null;
      }
   }

   /**
    * Epoch milliseconds or an ISO-8601 instant; the fallback when missing or unreadable.
    */
   private static Date parseTimestamp(String timestamp, Date fallback)
   {
      if (StringUtils.isBlank(timestamp))
      {
         return fallback;
      }
      try
      {
         // A value of digits only is read as epoch milliseconds, so "1000" is one second after the
         // epoch; anything else is parsed as an ISO-8601 instant. A sign, an overflowing number or
         // bad text falls back.
         return StringUtils.isNumeric(timestamp.trim()) ? new Date(Long.parseLong(timestamp.trim()))
               : Date.from(Instant.parse(timestamp.trim()));
      }
      catch (RuntimeException ex)
      {
         return fallback;
      }
   }

   /**
    * Whether a materialized view over a source connection keeps the job's key encryption key id: only
    * when the extracts of the connection's kind (embedded "hyper", published "sqlproxy") are
    * encrypted, the way an encryption state change picks the connections it re-keys.
    */
   public static boolean shouldSaveKekId(Map<String, String> sourceConnectionAttributes,
                                         WorkbookExtractsEncryptedType encryptedType)
   {
      // A missing type or missing attributes means no key id is kept.
      if (encryptedType == null || sourceConnectionAttributes == null)
      {
         return false;
      }
      final ChangeEncryptionStateTarget target;
      // Each encrypted type maps to the target of the same name; any other value, such as None,
      // maps to None.
      switch (encryptedType)
      {
         case EmbeddedExtracts:
            target = ChangeEncryptionStateTarget.EmbeddedExtracts;
            break;
         case PublishedExtracts:
            target = ChangeEncryptionStateTarget.PublishedExtracts;
            break;
         case All:
            target = ChangeEncryptionStateTarget.All;
            break;
         default:
            target = ChangeEncryptionStateTarget.None;
            break;
      }
      // The decision rests on the connection's class attribute alone.
      return MaterializedViewsEncryptionService.shouldChangeEncryptionStatus(target, sourceConnectionAttributes.get(CLASS));
   }

   private int minDataFreshnessIntervalMinutes()
   {
      // The freshness check, its error message and the daily job cap all read the interval here.
      return m_appConfig.getProperty(MIN_DATA_FRESHNESS_INTERVAL_PROPERTY, Integer.class)
            .orElse(DEFAULT_MIN_DATA_FRESHNESS_INTERVAL_IN_MINS);
   }

   private static Date startOfToday()
   {
      // Truncates to midnight in the JVM's default time zone. Saving a job's statistics and
      // counting the day's jobs both use this boundary.
      return DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
   }

   /**
    * The enabled sheets of a materialize views job: their view ids and sheet names, as the
    * workbook's views give them.
    */
   public static class SheetNameViewIdMappings
   {
      /**
       * LinkedHashMap keeps the views' order for getEnabledSheetNames; the reverse map needs no
       * order.
       */
      private final Map<Integer, String> m_viewIdToSheetName = new LinkedHashMap<>();
      private final Map<String, Integer> m_sheetNameToViewId = new HashMap<>();

      /**
       * @param viewIds the enabled view ids; ids with no view among views are left out
       * @param views the workbook's views
       */
      public SheetNameViewIdMappings(Set<Integer> viewIds, Collection<IView> views)
      {
         if (viewIds == null || views == null)
         {
            // Null input leaves both maps empty, so every lookup finds nothing.
            return;
         }
         for (IView view : views)
         {
            if (viewIds.contains(view.getId()))
            {
               m_viewIdToSheetName.put(view.getId(), view.getName());
               // When two enabled views share a name, the later one overwrites the earlier in this
               // map, so tables naming that sheet link only to the later view.
               m_sheetNameToViewId.put(view.getName(), view.getId());
            }
         }
      }

      public Set<Integer> getEnabledViewIds()
      {
         // Returns a new set on each call, so a caller may change it.
         return new HashSet<>(m_viewIdToSheetName.keySet());
      }

      public List<String> getEnabledSheetNames()
      {
         return Lists.newArrayList(m_viewIdToSheetName.values());
      }

      public String getSheetName(Integer viewId)
      {
         return m_viewIdToSheetName.get(viewId);
      }

      /**
       * The ids of the enabled views among the given sheet names.
       */
      public Set<Integer> getViewIds(String[] sheetNames)
      {
         // Unknown and null names are ignored, and duplicates collapse. Example: names A, B and Z
         // with A mapped to 4 and B to 9 give {4, 9}.
         final Set<Integer> viewIds = new HashSet<>();
         if (sheetNames != null)
         {
            for (String sheetName : sheetNames)
            {
               final Integer viewId = m_sheetNameToViewId.get(sheetName);
               if (viewId != null)
               {
                  viewIds.add(viewId);
               }
            }
         }
         return viewIds;
      }
   }

   /**
    * What a materialization session returned, with the sizes of the directories it wrote and, once
    * known, whether anything was materialized and whether it all went to the external cache.
    */
   public static class MaterializationResultWrapper
   {
      /**
       * Starts as given and is overwritten by persistMaterializationResults.
       */
      private boolean m_materialized;
      private final MaterializationResultPresModel m_resultPresModel;
      private final long m_materializedQueriesSizeBytes;
      private final long m_materializedViewsSizeBytes;
      private final Pair<MaterializedViewSosDirectory, MaterializedViewSosDirectory> m_queryAndViewDirectoryPair;
      /**
       * Mutable, unlike the sizes and the result model.
       */
      private boolean m_allMaterializedToExternalCache;
      private final SheetNameViewIdMappings m_sheetNameViewIdMappings;

      public MaterializationResultWrapper(boolean materialized, MaterializationResultPresModel resultPresModel,
                                          long materializedQueriesSizeBytes, long materializedViewsSizeBytes,
                                          Pair<MaterializedViewSosDirectory, MaterializedViewSosDirectory> queryAndViewDirectoryPair,
                                          boolean allMaterializedToExternalCache,
                                          SheetNameViewIdMappings sheetNameViewIdMappings)
      {
         m_materialized = materialized;
         m_resultPresModel = resultPresModel;
         m_materializedQueriesSizeBytes = materializedQueriesSizeBytes;
         m_materializedViewsSizeBytes = materializedViewsSizeBytes;
         m_queryAndViewDirectoryPair = queryAndViewDirectoryPair;
         m_allMaterializedToExternalCache = allMaterializedToExternalCache;
         m_sheetNameViewIdMappings = sheetNameViewIdMappings;
      }

      public boolean isMaterialized()
      {
         return m_materialized;
      }

      public void setMaterialized(boolean materialized)
      {
         m_materialized = materialized;
      }

      public MaterializationResultPresModel getResultPresModel()
      {
         return m_resultPresModel;
      }

      public long getMaterializedQueriesSizeBytes()
      {
         return m_materializedQueriesSizeBytes;
      }

      public long getMaterializedViewsSizeBytes()
      {
         return m_materializedViewsSizeBytes;
      }

      public Pair<MaterializedViewSosDirectory, MaterializedViewSosDirectory> getQueryAndViewDirectoryPair()
      {
         return m_queryAndViewDirectoryPair;
      }

      public boolean getAllMaterializedToExternalCache()
      {
         return m_allMaterializedToExternalCache;
      }

      public void setAllMaterializedToExternalCache(boolean allMaterializedToExternalCache)
      {
         m_allMaterializedToExternalCache = allMaterializedToExternalCache;
      }

      public SheetNameViewIdMappings getSheetNameViewIdMappings()
      {
         return m_sheetNameViewIdMappings;
      }

      /**
       * The materialized views' size shared out over the job's enabled views; the whole size when
       * the job had no per-view mappings.
       */
      public long getAvgMaterializedViewsSizeBytesPerView()
      {
         if (m_sheetNameViewIdMappings == null || m_sheetNameViewIdMappings.getEnabledViewIds().isEmpty())
         {
            return m_materializedViewsSizeBytes;
         }
         // Integer division over the enabled views. Example: 900 bytes over 4 views gives 225, and
         // 10 bytes over 3 views gives 3.
         return m_materializedViewsSizeBytes / m_sheetNameViewIdMappings.getEnabledViewIds().size();
      }
   }
}
