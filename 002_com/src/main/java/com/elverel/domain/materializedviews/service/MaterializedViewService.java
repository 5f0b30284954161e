/*
 * Serves materialized views, which are stored query results for workbooks, and tracks whether each
 * object is enabled for them. It reads and writes view, connection, job-directory, status,
 * metadata and site-limit rows through DAOs, and changes per-object state while holding a per-site
 * database lock. In the backgrounder it can disable one schedule. In the vizqlserver process the
 * constructor starts one scheduled thread, which periodically reloads the site and workbook Bloom
 * filters and queues web-authoring saves held in an in-memory map. When the adaptive acceleration
 * flag is on, most enable, disable, queue, invalidate and cleanup calls go to
 * AdaptiveDataAccelerationService instead, and the Bloom filter paths return early.
 */
package com.elverel.domain.materializedviews.service;

import com.google.common.collect.Sets;
import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnels;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.storage.ExtractPathMapper;
import com.elverel.domain.materializedviews.IMaterializedQuery;
import com.elverel.domain.materializedviews.IMaterializedView;
import com.elverel.domain.materializedviews.MaterializedQuery;
import com.elverel.domain.materializedviews.MaterializedViewsConfigurations;
import com.elverel.domain.materializedviews.dao.IMaterializeViewJobSosDirectoryDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsBloomFiltersDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsConnectionDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsMetadataDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSheetStatusDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSiteResourceLimitDao;
import com.elverel.domain.materializedviews.entity.MaterializeViewJobSosDirectoryEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsBloomFiltersEntity;
import com.elverel.domain.materializedviews.util.MaterializedViewAdapterUtil;
import com.elverel.domain.materializedviews.util.MaterializedViewJobManager;
import com.elverel.domain.materializedviews.util.MaterializedViewSosUtil;
import com.elverel.domain.materializedviews.util.MaterializedViewTelemetryReporter;
import com.elverel.domain.materializedviews.util.MaterilaizedViewDelayedJobForWebAuthoringParams;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.service.IHttpRequestService;
import com.elverel.resource.usage.IResourceUsageService;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import java.io.File;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.google.common.collect.Lists;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.materializedviews.MaterializedViewParams;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.entity.MaterializedViewsConnectionEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;
import com.elverel.domain.site.ISite;
import com.elverel.model.auditing.HistoricalEventType;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.BiConsumer;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewErrorCode;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.instrumentation.Instrumented;
import java.time.Instant;
import java.util.Collections;
import java.util.Iterator;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.util.CollectionUtils;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleFrequency;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.exceptions.NotFoundException;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.materializedviews.entity.MaterializedViewsMetadataEntity;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.AbstractMap;
import java.util.Comparator;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import com.google.common.collect.Maps;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;
import com.elverel.domain.materializedviews.DataAccelerationComparisonTuple;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.IMaterializedViewConnection;
import com.elverel.domain.materializedviews.ViewAccelerationStatus;
import com.elverel.domain.materializedviews.util.DataAccelerationSortAndFilterHelper;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;
import java.util.stream.Collectors;
import javax.annotation.PreDestroy;
import com.elverel.domain.materializedviews.MaterializedViewsJobStats;
import com.elverel.domain.materializedviews.MaterializedViewsSiteSettings;
import com.elverel.domain.materializedviews.UnsupportedDatasourceType;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSiteResourceLimitEntity;

@Service
public class MaterializedViewService implements IMaterializedViewService
{
   /**
    * 60 minutes × 60 seconds × 1000 milliseconds = 3,600,000.
    */
   public final static long MILLIS_IN_HOUR = 3600000L;

   public final static int  MINUTES_IN_DAY = 1440;

   /**
    * The size constants build on each other: ONE_M is 1024 × 1024 = 1,048,576 and ONE_G is
    * 1,073,741,824. ONE_M is multiplied in int and then widened to long, which fits because 2^20
    * is well below the int range.
    */
   public final static int ONE_K = 1024;

   public final static long ONE_M = ONE_K * ONE_K;

   public final static long ONE_G = ONE_M * ONE_K;

   /**
    * 256 × 1,048,576 = 268,435,456 bytes, the same number that computeAndStoreCacheSizeEstimates
    * writes as a literal for its fallback entry size.
    */
   public final static long TWO_FITY_SIX_MB =  ONE_M * 256;

   // 256 MB
   public final static long IN_MEMORY_QUERY_CACHE_STRING_LIMIT_BYTES = TWO_FITY_SIX_MB;

   // TTL for external cache in minutes
   public final static int EXTERNAL_CACHE_TTL_MINUTES = 720;

   // Authentication modes for which a connection needs credentials
   static final Set<String> AUTH_MODES_NEED_CREDENTIAL = Sets.newHashSet("Username Password", "sqlserver",
         "username-password", "auth-teradata", "auth-ldap", "RDBMS", "LDAP Authentication");

   /**
    * 60 seconds × 1000 milliseconds.
    */
   private static final long  MILLIS_IN_MINUTE = 60000L;

   /**
    * Used by loadConfigurations when materializedViews.JobSosIdRetainPeriodInHour is absent.
    */
   private static final int DEFAULT_JOB_SOS_ID_RETAIN_PERIOD_IN_HOUR = 48;

   // Data acceleration schedules may not run ahead of the materialize views job's own priority.
   private static final int MATERIALIZED_VIEW_SCHEDULE_PRIORITY = BackgroundJobType.MaterializeViews.getDefaultPriority();

   private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewService.class);

   /**
    * The value 0.0000001, the same false-positive probability that buildAndSaveBloomFilterType
    * passes to BloomFilter.create as the literal 1e-07.
    */
   private static final double E_MINUS_SEVEN = 1E-7;

   /**
    * Matches the format literal used by getAutoSelectionListLastReadTimestamp and
    * setAutoSelectionListLastReadTimestamp. Reader and writer must use the same pattern or the
    * stored timestamps stop parsing.
    */
   private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

   // Maximum number of database operations that would execute in one transaction.
   private static final int MAX_DB_OPERATIONS_IN_ONE_TRANSACTION = 10_000;

   /**
    * Set once in the constructor by computeAndStoreCacheSizeEstimates.
    * getMaterializedViewsInternal passes it with the upper bound to the DAO so that only views
    * whose size fits the cache are returned.
    */
   private long m_cacheSizeLowerBoundEstimate;

   /**
    * Always the lower bound plus 268,435,456 bytes. See computeAndStoreCacheSizeEstimates for a
    * worked example.
    */
   private long m_cacheSizeUpperBoundEstimate;

   private final IAppConfig m_app;

   private final IRegistry m_registry;

   private final IMaterializeViewJobSosDirectoryDao m_materializationJobSosMappingDao;

   private final IMaterializedViewsObjectStatusDao m_materializationStatusDao;

   private final IMaterializedViewsBloomFiltersDao m_bloomFilterDao;

   private final IMaterializedViewsConnectionDao m_mvConnDao;

   private final IMaterializedViewDao m_mvDao;

   private final IMaterializedViewsMetadataDao m_mvMetadataDao;

   private final IMaterializedViewsSheetStatusDao m_mvSheetStatusDao;

   private final IMaterializedViewsSiteResourceLimitDao m_materializedViewsSiteResourceLimitDao;

   private final MaterializedViewJobManager m_jobManager;

   private final ILockService m_lockingService;

   private final ISiteService m_siteService;

   private final IAuthorizationService m_authorizationService;

   private final ISchedulingService m_schedulingService;

   private final ScheduledExecutorService m_taskScheduledBuilder;

   /**
    * Passed to loadBloomFilter as the last-read time of the site filter. A null value makes
    * loadBloomFilter load whatever row is stored.
    */
   private Date m_sitesBloomFilterLastReadAt;

   /**
    * Same role as m_sitesBloomFilterLastReadAt, for the workbook filter.
    */
   private Date m_workbooksBloomFilterLastReadAt;

   /**
    * Written by the scheduled loader thread and read by haveMaterializedViewsForObject on request
    * threads, so it is held in an AtomicReference. It stays null until the first successful load,
    * and haveMaterializedViewsForObject answers false while it is null.
    */
   private AtomicReference<BloomFilter<Integer>>  m_sitesBloomFilter = new AtomicReference<>(null);

   /**
    * Workbook-id counterpart of m_sitesBloomFilter. Both references must be non-null for
    * haveMaterializedViewsForObject to return true.
    */
   private AtomicReference<BloomFilter<Integer>>  m_workbooksBloomFilter = new AtomicReference<>(null);

   /**
    * Maps a workbook id to its most recent held web-authoring change.
    * queueJobForObjectWebAuthoring writes it and the scheduled flush task drains it. Both touch it
    * only while holding m_webAuthoringJobsLock, because a plain HashMap is not safe for concurrent
    * use.
    */
   private Map<Integer, MaterilaizedViewDelayedJobForWebAuthoringParams> m_delayedWebAuthoringJobParamsMap;

   private ReentrantLock m_webAuthoringJobsLock;

   // Telemetry reporter to emit service metric to telemetry service
   private final MaterializedViewTelemetryReporter m_telemetryReporter;

   @Autowired
   private IWorkbookService m_workbookService;

   /**
    * Built by loadConfigurations in the constructor and never replaced afterwards.
    */
   private MaterializedViewsConfigurations m_materializedViewsConfigs;

   /**
    * Created only when the adaptive prototype flag is off. It stays null when the flag is on or
    * when creation throws, so getThreadPoolForWarmingCache can return null.
    */
   private ExecutorService m_threadPoolForWarmingCache;

   private IDatasourceService m_datasourceService;

   /**
    * Feature flags are read once in the constructor and default to false when the property is
    * absent. Changing them needs a restart.
    */
   private boolean m_supportExtractsEncryption = false;

   private boolean m_workbookAccelerationUIEnabled = false;

   private boolean m_adaptiveDataAccelerationPrototype = false;

   /**
    * An empty filter built with capacity 1 and probability 0.01. An empty Bloom filter has no bits
    * set, so mightContain returns false for every id. It stands in for a filter row that is
    * missing or unreadable.
    */
   private final BloomFilter<Integer> m_dummyBloomFilter = BloomFilter.create(Funnels.integerFunnel(), 1, 0.01d);

   private final MaterializedViewsReporter m_materializedViewsReporter;

   private final DataAccelerationTaskManager m_dataAccelerationTaskManager;

   private final IPendingItemsTrackerFactory m_trackerFactory;

   private final MaterializedViewsEncryptionService m_materializedViewsEncryptionService;

   private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

   private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

   private final SiteContextDecorator m_siteContextDecorator;

   private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;

   private final ExtractPathMapper m_extractPathMapper;

   //Service to record resource usage
   private final IResourceUsageService m_resourceUsageService;

   @Autowired
   public MaterializedViewService(IRegistry registry,
                                  IMaterializedViewDao mvDao,
                                  IMaterializedViewsConnectionDao mvConnDao,
                                  IMaterializeViewJobSosDirectoryDao jobSosMappingDao,
                                  ILockService lockingService,
                                  IAppConfig app,
                                  IMaterializedViewsObjectStatusDao materializedViewsStatusDao,
                                  ISiteService siteService,
                                  MaterializedViewJobManager jobManager,
                                  IMaterializedViewsBloomFiltersDao bfDao,
                                  IMaterializedViewsMetadataDao mvMetadataDao,
                                  IAuthorizationService authorizationService,
                                  IDatasourceService datasourceService,
                                  ISchedulingService schedulingService,
                                  IHttpRequestService httpRequestService,
                                  IPendingItemsTrackerFactory trackerFactory,
                                  MaterializedViewsEncryptionService materializedViewsEncryptionService,
                                  ICrossSiteQueryHandler crossSiteQueryHandler,
                                  ISingleSiteQueryHandler singleSiteQueryHandler,
                                  SiteContextDecorator siteContextDecorator,
                                  IMaterializedViewsSheetStatusDao materializedViewsSheetStatusDao,
                                  AdaptiveDataAccelerationService adaptiveDataAccelerationService,
                                  DataAccelerationTaskManager dataAccelerationTaskManager,
                                  ExtractPathMapper extractPathMapper,
                                  IResourceUsageService resourceUsageService,
                                  IMaterializedViewsSiteResourceLimitDao materializedViewsSiteResourceLimitDao)
   {
      m_registry = registry;
      m_mvDao = mvDao;
      m_mvConnDao = mvConnDao;
      m_materializationJobSosMappingDao = jobSosMappingDao;
      m_lockingService = lockingService;
      m_app = app;
      m_materializationStatusDao = materializedViewsStatusDao;

      // Reads m_app, so it must stay after the assignment above.
      computeAndStoreCacheSizeEstimates();

      m_siteService = siteService;
      m_jobManager = jobManager;
      m_bloomFilterDao = bfDao;
      m_mvMetadataDao = mvMetadataDao;
      // One single-thread scheduler runs both periodic tasks, the Bloom filter loader and the
      // web-authoring flush. They run one at a time, so a slow run of one delays the other.
      // preDestroy shuts it down.
      m_taskScheduledBuilder = Executors.newSingleThreadScheduledExecutor();
      m_webAuthoringJobsLock = new ReentrantLock();
      m_delayedWebAuthoringJobParamsMap = new HashMap<>();
      m_authorizationService = authorizationService;
      m_datasourceService = datasourceService;
      m_schedulingService = schedulingService;
      m_telemetryReporter = new MaterializedViewTelemetryReporter(app);
      m_materializedViewsReporter = new MaterializedViewsReporter(httpRequestService);
      m_dataAccelerationTaskManager = dataAccelerationTaskManager;
      m_trackerFactory = trackerFactory;
      m_materializedViewsEncryptionService = materializedViewsEncryptionService;
      m_crossSiteQueryHandler = crossSiteQueryHandler;
      m_singleSiteQueryHandler = singleSiteQueryHandler;
      m_siteContextDecorator = siteContextDecorator;
      m_mvSheetStatusDao = materializedViewsSheetStatusDao;
      m_adaptiveDataAccelerationService = adaptiveDataAccelerationService;
      m_extractPathMapper = extractPathMapper;
      m_resourceUsageService = resourceUsageService;
      m_materializedViewsSiteResourceLimitDao = materializedViewsSiteResourceLimitDao;
      m_supportExtractsEncryption = m_app.getProperty("features.MaterializeViewsForEncryptedExtracts", Boolean.class).orElse(false);
      m_workbookAccelerationUIEnabled = m_app.getProperty("features.WorkbookAccelerationUIEnabled", Boolean.class).orElse(false);
      m_adaptiveDataAccelerationPrototype = m_app.getProperty("features.AdaptiveDataAccelerationPrototype", Boolean.class).orElse(false);
      try
      {
         loadConfigurations();

         // The call only disables the schedule; disableScheduleWithName does nothing outside the
         // backgrounder process.
         if (!m_materializedViewsConfigs.isRunningOnlineOrPublic())
         {
            disableAutoSelectionWorkerOnPrem();
         }

         // Returns at once unless runningInVizqlServer is true, so other processes have no flush
         // task and never drain the hold map.
         startWebAuthoringDelayQueuingThread();
         
         // With the prototype flag on, neither the Bloom loader nor the warming pool exists. The
         // Bloom references then stay null and getThreadPoolForWarmingCache returns null.
         if (!adaptiveDataAccelerationPrototype())
         {
            startBloomFilterLoadingThread();
            createThreadPoolForWarmingCache();
         }

      }
      catch (Exception ex)
      {
         S_LOGGER.error("tableau-materialized-views: Exeption while creating service component. Cause: {}",
               ex.getMessage());
         throw new IllegalStateException("tableau-materialized-views: unable to create service component", ex);
      }
   }

   /**
    * getInt and getString are used for required keys, while getProperty with orElse supplies
    * defaults for keys that may be absent. The pod id and pod universe may end up null, and
    * StringUtils.trim returns null for null input. String values are trimmed so that stray
    * whitespace does not end up in identifiers.
    */
   private void loadConfigurations()
   {
      MaterializedViewsConfigurations.MaterializedViewsConfigurationsBuilder builder = MaterializedViewsConfigurations.builder();
      m_materializedViewsConfigs = builder.withBloomFilterBuildPeriod(m_app.getInt(
            "materializedViews.BloomFilterBuildPeriod"))
            .withMaxBatchSubmissionCount(m_app.getInt(
                  "materializedViews.MaxBatchSubmissionCount"))
            .withWebAuthoringBatchHoldMinutes(m_app.getInt(
                  "materializedViews.WebAuthoringBatchHoldMinutes"))
            .withDisableInactiveAfterDays(m_app.getInt("materializedViews.disable_inactive_after_days"))
            .withDevAWSAccountID(StringUtils.trim(m_app.getString("materializedViews.DevAWSAccountId")))
            .withVnextAWSAccountID(StringUtils.trim(m_app.getString("materializedViews.VnextAWSAccountId")))
            .withProdAWSAccountID(StringUtils.trim(m_app.getString("materializedViews.ProdAWSAccountId")))
            .withHeatMapFileFormatVersion(StringUtils.trim(m_app.getString("materializedViews.HeatMapFileFormatVersion")))
            .withPodId(StringUtils.trim(m_app.getProperty("pod.id", String.class).orElse(null)))
            .withPodUniverse(StringUtils.trim(m_app.getProperty("pod.universe", String.class).orElse(null)))
            .withHeatmapS3BucketNamePrefix(StringUtils.trim(m_app.getString("materializedViews.HeatMapS3BucketNamePrefix")))
            .withSaasEnabled(m_app.getProperty("saas.enabled", Boolean.class).orElse(false))
            .withPublicEnabled(m_app.getProperty("public.enabled", Boolean.class).orElse(false))
            .withMinScheduledJobsIntervalInMinutes(m_app.getInt("materializedViews.MinScheduledJobsIntervalInMinutes"))
            .withJodSosIdRetainPeriodInHour(m_app.getProperty("materializedViews.JobSosIdRetainPeriodInHour",
                  Integer.class)
                  .orElse(DEFAULT_JOB_SOS_ID_RETAIN_PERIOD_IN_HOUR))
            .build();
   }

   /**
    * Start a thread which reads bloom filter from database periodically.
    */
   private void startBloomFilterLoadingThread()
   {
      // Only the vizqlserver process type loads the filters. Elsewhere the references stay null
      // and haveMaterializedViewsForObject answers false.
      if (!runningInVizqlServer())
      {
         return;
      }
      // Read straight from configuration rather than from m_materializedViewsConfigs, so that a
      // value of zero or below can be replaced here.
      int intervalMinutes = m_app.getInt("materializedViews.BloomFilterBuildPeriod");
      if (intervalMinutes <= 0)
      {
         // This shouldn't happen, just to be defensive, use default.
         intervalMinutes = 10;
      }
      // The initial delay is 0, so the first load runs as soon as the thread starts and then every
      // intervalMinutes. The try/catch inside run matters: scheduleAtFixedRate suppresses all
      // later runs once a run throws, so an escaped exception would stop reloading for good.
      m_taskScheduledBuilder.scheduleAtFixedRate(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               // The site filter is loaded first, then the workbook filter. Each is loaded
               // independently, so one can be refreshed while the other keeps its previous value.
               loadBloomFilter(m_sitesBloomFilterLastReadAt, BloomFilterType.Site, m_sitesBloomFilter);
               loadBloomFilter(m_workbooksBloomFilterLastReadAt, BloomFilterType.Workbook, m_workbooksBloomFilter);
            }
            catch (Exception ex)
            {
               S_LOGGER.error("tableau-materialized-views: error in loading bloom filters: {}", ex.getMessage());
            }
         }
      }, 0, intervalMinutes, TimeUnit.MINUTES);
   }

   /**
    * Load bloom filter of specific type from database if it's not loaded yet, or if it's changed since last load.
    * @param lastReadTimestamp Date value of last time we have read this bloom filter from database and constructed
    *                          the in memory data structure.
    * @param type Type of the bloom filter.
    * @param bloomFilter The constructed bloom filter.
    */
   private void loadBloomFilter(Date lastReadTimestamp, BloomFilterType type, AtomicReference<BloomFilter<Integer>> bloomFilter)
   {
      // The stored type code is the enum ordinal cast to short. Reordering BloomFilterType would
      // therefore make this read the other filter's row.
      MaterializedViewsBloomFiltersEntity bloomFilterEntity = m_bloomFilterDao.findByBloomFilterType((short)type.ordinal());
      // A missing row, timestamp or byte array leaves the current in-memory filter untouched
      // rather than clearing it.
      if (bloomFilterEntity == null || bloomFilterEntity.getUpdateTimestamp() == null ||
            bloomFilterEntity.getSerializedBloomFilter() == null)
      {
         return;
      }
      // Loads when no last-read time is given, or when the stored update time is strictly after
      // it. An equal timestamp counts as unchanged.
      if (lastReadTimestamp == null ||
            bloomFilterEntity.getUpdateTimestamp().after(lastReadTimestamp))
      {
         // Only load it into memory when there is a change (because first time read, or updated)
         byte[] serializedBloomFilter = bloomFilterEntity.getSerializedBloomFilter();
         // If the bytes cannot be parsed, constructBloomFilterFromBytes returns the empty dummy
         // filter. A corrupt row therefore replaces the current filter with one that matches
         // nothing.
         bloomFilter.set(constructBloomFilterFromBytes((short)type.ordinal(), serializedBloomFilter));
         lastReadTimestamp = bloomFilterEntity.getUpdateTimestamp();
      }
   }

   /**
    * Get all materialized queries for an object.
    * 
    * @param user Currently logged in user
    * @param objectId Id of the object we want to get materialized queries for;
    *           Id for workbook
    * @param objectRevision Revision of the object.
    * @return List of materialized queries for the workbook.
    */
   @Override
   public List<IMaterializedQuery> getMaterializedQueries(IAuthenticatedUser user, int objectId, String objectRevision)
   {
      //Query from database the materialized view entities asked for.
      final List<MaterializedViewEntity> materializedViewEntities =
         m_mvDao.getMaterializedViews(objectId, objectRevision);
      // A LinkedList is returned in every case. It is empty when the workbook revision has no rows
      // or when the SOS folder cannot be resolved, never null.
      List<IMaterializedQuery> materializedQueries = new LinkedList<IMaterializedQuery>();
      if (materializedViewEntities.isEmpty())
      {
         return materializedQueries;
      }
      //All materialized views of one object has same query directory sos id
      String queryDirectorySosId =
         materializedViewEntities.get(0).getMaterializedQueryDirectorySosId();
      // The SOS type string must stay equal to getSosTypenameForMaterializedQuery, because cleanup
      // deletes folders under that name.
      IAccess materializedQueryAccess =
         MaterializedViewSosUtil.getSosAccess(m_registry, "materializedquery");
      File materializedQueryDirectory = MaterializedViewSosUtil.getSosFolder(materializedQueryAccess, queryDirectorySosId);
      // If the shared directory cannot be resolved, nothing is returned rather than queries with
      // an unusable path.
      if (materializedQueryDirectory == null)
      {
         return materializedQueries;
      }
      String querySosDirectoryAbsolutePath = materializedQueryDirectory.getAbsolutePath();
      // Create a MaterializedQuery for each materialized view entity
      for (MaterializedViewEntity viewEntity : materializedViewEntities)
      {
         // The sheet bitmap argument is null here, while getMaterializedViewsInternal passes the
         // decoded BitSet. Only the raw bitmap bytes are carried for each query.
         materializedQueries.add(new MaterializedQuery(viewEntity.getMaterializedQueryFileName(),
               viewEntity.getConnection().getDatasourceName(),
               queryDirectorySosId,
               querySosDirectoryAbsolutePath,
               null,
               viewEntity.getQueryViewBitmap(),
               viewEntity.getMaterializedViewExpirationTime(),
               viewEntity.getQueryHashString()));
      }
      return materializedQueries;
   }

   /**
    * Get all materialized views for a sheet.
    * 
    * @param sheetIndex Index of the sheet, starting at 1.
    * @return List of materialized view for the sheet.
    */
   public List<IMaterializedView> getMaterializedViews(
      IAuthenticatedUser user,
      int objectId,
      String objectRevision,
      int sheetIndex)
   {
      // The sheet index is 1-based. Integer.MAX_VALUE is reserved by the overload below to mean
      // every sheet.
      return getMaterializedViewsInternal(user, objectId, objectRevision, sheetIndex);
   }

   public List<IMaterializedView> getMaterializedViews(IAuthenticatedUser user, int objectId, String objectRevision)
   {
      // Integer.MAX_VALUE is the sentinel that getMaterializedViewsInternal reads as "return views
      // for all sheets".
      return getMaterializedViewsInternal(user, objectId, objectRevision, Integer.MAX_VALUE);
   }

   /**
    * Returns null when the user is null or the index is below 1, and an empty list when nothing
    * matches. Rows come from getFullyMaterializedViewsThatFitInCache using the two cache-size
    * bounds computed at construction. Each row becomes a MaterializedQuery with its decoded sheet
    * bitmap, which MaterializedViewAdapterUtil wraps together with the user's site id and the
    * encryption service.
    */
   private List<IMaterializedView> getMaterializedViewsInternal(
      IAuthenticatedUser user,
      int objectId,
      String objectRevision,
      int sheetIndex)
   {
      if (user == null)
      {
         return null;
      }
      if (sheetIndex < 1)
      {
         //sheetIndex should not be less than 1.
         S_LOGGER.error(
            "tableau-materialized-views: " +
               "invalid index for sheet given to get materialized views: " + sheetIndex);
         return null;
      }
      //Query from database the materialized view entities asked for.
      final List<MaterializedViewEntity> materializedViewEntities =
         m_mvDao.getFullyMaterializedViewsThatFitInCache(
            objectId,
            objectRevision,
            m_cacheSizeLowerBoundEstimate,
            m_cacheSizeUpperBoundEstimate);
      List<IMaterializedView> materializedViews = new LinkedList<IMaterializedView>();
      if (materializedViewEntities.isEmpty())
      {
         return materializedViews;
      }
      //All materialized views of one object has same query directory sos id
      String queryDirectorySosId =
         materializedViewEntities.get(0).getMaterializedQueryDirectorySosId();
      IAccess materializedQueryAccess =
         MaterializedViewSosUtil.getSosAccess(m_registry, "materializedquery");
      File materializedQueryDirectory = MaterializedViewSosUtil.getSosFolder(materializedQueryAccess,
         queryDirectorySosId);
      if (materializedQueryDirectory == null)
      {
         return materializedViews;
      }
      String materializedQuerySosAbsolutePath = materializedQueryDirectory.getAbsolutePath();

      // Integer.MAX_VALUE as sheet index means all materialized views of the object
      boolean returnAllMaterializedViews = sheetIndex == Integer.MAX_VALUE;
      // A row is kept when its bitmap is non-empty and, unless all sheets were asked for, its bit
      // for sheetIndex is set.
      for (MaterializedViewEntity mvEntity : materializedViewEntities)
      {
         // BitSet.valueOf reads bytes little-endian, so bit i comes from byte i/8, bit i%8. For
         // example, stored byte 0x06 sets bits 1 and 2, so the row serves sheets 1 and 2. This
         // mirrors toByteArray in persistMaterializedViewEntity.
         BitSet sheetBitmap = BitSet.valueOf(mvEntity.getQueryViewBitmap());
         // Skip if the sheet bitmap is empty or doesn't contain the requested sheet
         if (sheetBitmap.isEmpty() || (!returnAllMaterializedViews && !sheetBitmap.get(sheetIndex)))
         {
            continue;
         }
         IMaterializedQuery materializedQuery = new MaterializedQuery(mvEntity.getMaterializedQueryFileName(),
               mvEntity.getConnection().getDatasourceName(),
               queryDirectorySosId,
               materializedQuerySosAbsolutePath,
               sheetBitmap,
               mvEntity.getQueryViewBitmap(),
               mvEntity.getMaterializedViewExpirationTime(),
               mvEntity.getQueryHashString());

         IMaterializedView materializedView = MaterializedViewAdapterUtil.createMaterializedViewObjectFromEntity(
               user.getSiteId(),
               mvEntity,
               materializedQuery,
               m_materializedViewsEncryptionService);
         materializedViews.add(materializedView);
      }
      return materializedViews;
   }

  /**
   * The lower bound is the smaller of the two configured per-entry limits, converted from KB to
   * bytes. The upper bound adds 268,435,456 bytes. Example: with 1,048,576 KB and 524,288 KB
   * configured, the minimum is 524,288 KB, giving a lower bound of 536,870,912 bytes and an upper
   * bound of 805,306,368 bytes. Both keys are unboxed with longValue(), so both must be present.
   */
  private void computeAndStoreCacheSizeEstimates() {
    // The lower and upper bounds are meant to be the extremeties of the estimates on the final mv cache size.
    // Assuming each materialized view cache entry to be 256 MB
    final long maxQueryCacheEntrySizeInByte = 268_435_456L;

    Long maxQueryCacheEntrySizeInKb = m_app.getLong("vizqlserver.max_query_cache_entry_size_in_kb");
    // materializedViews.max_query_cache_entry_size_in_kb can be smaller than vizqlserver.max_query_cache_entry_size_in_kb.
    maxQueryCacheEntrySizeInKb = Math.min(
      maxQueryCacheEntrySizeInKb.longValue(),
      m_app.getLong("materializedViews.max_query_cache_entry_size_in_kb").longValue()
    );
    final long maxQueryCacheEntrySizeInBytes = maxQueryCacheEntrySizeInKb == null ?
      maxQueryCacheEntrySizeInByte :
      (maxQueryCacheEntrySizeInKb * 1024L);

    final long cacheLowerBound = maxQueryCacheEntrySizeInBytes;
    m_cacheSizeLowerBoundEstimate = cacheLowerBound;

    final long cacheUpperBound = cacheLowerBound + maxQueryCacheEntrySizeInByte;
    m_cacheSizeUpperBoundEstimate = cacheUpperBound;
  }

  /**
   * Forwards to the DAO. It answers whether the object has views created after the given job
   * trigger time.
   */
  @Override
  public boolean containsNewerMaterializedViews(int objectId, Date jobTriggerTime) {
    return m_mvDao.containsNewerMaterializedViews(objectId, jobTriggerTime);
  }

  /**
   * Runs in one transaction, so a failure on any row rolls back every connection and view written
   * by the call. It returns true whenever no exception escapes. Connections are cached by
   * datasource name in a local map, so each datasource gets at most one connection row per call.
   */
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  @Override
  public boolean persistMaterializedViews(IAuthenticatedUser user, List<MaterializedViewParams> viewParamsList) {
    final int siteId = user.getSiteId();

    // Save the connections so that each connection is only created once.
    final Set<String> datasourcesWithFullConnections = findFullConnectionDatasources(viewParamsList);
    final Map<String, MaterializedViewsConnectionEntity> datasourceConnectionsMap = new HashMap<>();
    // The connection is written before the view because persistMaterializedViewEntity looks up its
    // connection in the map filled by this step.
    for (MaterializedViewParams viewParams : viewParamsList) {
      persistMaterializedViewConnection(viewParams, datasourceConnectionsMap, datasourcesWithFullConnections, siteId);
      persistMaterializedViewEntity(viewParams, datasourceConnectionsMap, siteId);
    }
    return true;
  }

  /**
   * Collects datasource names that have at least one materialized entry. Those datasources are
   * sent only their full connection; partial ones are skipped.
   */
  private Set<String> findFullConnectionDatasources(List<MaterializedViewParams> viewParamsList) {
    final Set<String> fullConnectionDatasources = new HashSet<>();
    for (MaterializedViewParams params : viewParamsList) {
      if (params.isMaterialized()) {
        fullConnectionDatasources.add(params.getDatasourceName());
      }
    }
    return fullConnectionDatasources;
  }

  /**
   * The dummy connection is found by its fixed name "Live" alone. The site id is used only when no
   * such row exists yet and one is created. When several rows exist, the first returned is shared.
   */
  private MaterializedViewsConnectionEntity getOrPersistDummyMaterializedViewConnection(
      int siteId
  ) {
    final String dummyDatasourceName = "Live";
    List<MaterializedViewsConnectionEntity> mvConnEntities = m_mvConnDao.getDummyConnectionEntity(dummyDatasourceName);

    if (mvConnEntities.isEmpty()) {
      final MaterializedViewsConnectionEntity mvConnEntity = new MaterializedViewsConnectionEntity();
      mvConnEntity.setSiteId(siteId);
      mvConnEntity.setDatasourceName(dummyDatasourceName);

      m_mvConnDao.persist(mvConnEntity);

      return mvConnEntity;
    }

    return mvConnEntities.get(0);
  }

  /**
   * Writes at most one connection per datasource name per call. It skips names already in the map,
   * and skips non-materialized entries whose datasource also has a materialized entry, leaving the
   * full connection to be written by that entry.
   */
  private void persistMaterializedViewConnection(
      MaterializedViewParams viewParams,
      final Map<String, MaterializedViewsConnectionEntity> datasourceConnectionsMap,
      final Set<String> datasourcesWithFullConnections,
      final int siteId
  ) {
    final String datasourceName = viewParams.getDataSourceName();

    // Do nothing if we've already sent the connection
    if (datasourceConnectionsMap.containsKey(datasourceName)) {
      return;
    }

    // Skip sending partial connection if full connection has already been sent
    if (!viewParams.isMaterialized() && datasourcesWithFullConnections.contains(datasourceName)) {
      return;
    }

    // Built from the view parameters and site id by MaterializedViewAdapterUtil.
    final MaterializedViewsConnectionEntity mvConnEntity =
      MaterializedViewAdapterUtil.createMaterializedViewEntityFromObject(viewParams, siteId);

    // View only has partial connections, and we're now sending a full connection
    if (datasourcesWithFullConnections.contains(datasourceName)) {
      Map<String, BiConsumer<MaterializedViewsConnectionEntity, String>> parser = new HashMap<String, BiConsumer<MaterializedViewsConnectionEntity, String>>();

      for (Map.Entry<String, String> item : viewParams.getMaterializedViewConnectionAttributes().entrySet()) {
        if (parser.containsKey(item.getKey())) {
          parser.get(item.getKey()).accept(mvConnEntity, item.getValue());
        }
      }
    }

    // The entity is put into the map before it is persisted, so later parameters for the same
    // datasource reuse this same entity.
    datasourceConnectionsMap.put(datasourceName, mvConnEntity);

    m_mvConnDao.persist(mvConnEntity);
  }

  /**
   * Builds one view row per parameter set. If no connection was cached for the datasource, the row
   * falls back to the shared "Live" dummy. Example: for the list [partial A, full A], the first
   * entry is skipped at the connection step, so its view gets the dummy; the second entry then
   * writes the full connection for A.
   */
  private void persistMaterializedViewEntity(
      MaterializedViewParams viewParams,
      final Map<String, MaterializedViewsConnectionEntity> datasourceConnectionsMap,
      final int siteId
  ) {
    // Checked only when assertions are enabled with -ea.
    assert(viewParams != null && datasourceConnectionsMap != null);

    final MaterializedViewEntity mvEntity =
      new MaterializedViewEntity(viewParams.getMaterializedQueryDirectorySosId(), siteId);

    mvEntity.setMaterializedQueryFileName(viewParams.getQueryFileName());
    mvEntity.setWorkbookId(viewParams.getObjectId());
    mvEntity.setWorkbookRevision(viewParams.getObjectRevision());
    // Stored as bytes that BitSet.valueOf decodes back in getMaterializedViewsInternal.
    mvEntity.setQueryViewBitmap(viewParams.getSheetIndicesBitSet().toByteArray());
    mvEntity.setMaterializedViewJobCreationTime(viewParams.getJobTriggerTime());
    mvEntity.setQueryHashString(viewParams.getQueryHash());

    // Only materialized entries carry a table name, elapsed time and size bounds. Other rows leave
    // these unset.
    if (viewParams.isMaterialized()) {
      mvEntity.setTableName(viewParams.getQueryTableName());
      mvEntity.setElapsedQuerySeconds(viewParams.getQueryElapsedTimeInSeconds());
      mvEntity.setQueryResultSizeLowerBoundInBytes(viewParams.getQueryResultSizeLowerBoundInBytes());
      mvEntity.setQueryResultSizeUpperBoundInBytes(viewParams.getQueryResultSizeUpperBoundInBytes());
    }

    MaterializedViewsConnectionEntity mvConnEntity =
      datasourceConnectionsMap.get(viewParams.getDataSourceName());

    // A null here means the connection step skipped this datasource, so the view is attached to
    // the shared dummy connection instead.
    if (mvConnEntity == null) {
      mvConnEntity = getOrPersistDummyMaterializedViewConnection(siteId);
    }

    mvEntity.setConnection(mvConnEntity);

    m_mvDao.persist(mvEntity);
  }

  /**
   * With the prototype flag on, the adaptive service does the invalidation. Otherwise rows of this
   * object created before the timestamp are expired, and cleanupMaterializedViewsOldVersion later
   * deletes those that expired more than an hour ago.
   */
  @Override
  public void invalidateMaterializedViews(int objectId, Date timestampUpperbound) {
    S_LOGGER.debug("tableau-materialized-views: invalidating materialized views for objectId {}", objectId);

    if (adaptiveDataAccelerationPrototype()) {
      m_adaptiveDataAccelerationService.invalidateMaterializedViews(objectId, timestampUpperbound);
    } else {
      m_mvDao.expireViewsCreatedBefore(objectId, timestampUpperbound);
    }
  }

  private void invalidateMaterializedViewsOfSite(int siteId) {
    S_LOGGER.debug("tableau-materialized-views: invalidating materialized views for siteId {}", siteId);
    m_mvDao.expireViewsOfSite(siteId);
  }

  /**
   * An exact, case-sensitive match on process_type, unlike runningInBackgrounder, which ignores
   * case. It is protected, so a subclass can override it.
   */
  protected boolean runningInVizqlServer() {
    return "vizqlserver".equals(m_app.getString("process_type"));
  }

  /**
   * Uses the site's own materialized views mode, so non-admin owners are judged by that site's
   * setting.
   */
  private boolean userAuthorizedToChangeMaterializedViewsSetting(IAuthenticatedUser user, ISite site, Integer workbookOwnerId) {
    return userAuthorizedToChangeMaterializedViewsSetting(user, site.getId(), site.getMaterializedViewsMode(), workbookOwnerId);
  }

  /**
   * A site admin qualifies only for their own site. A system admin qualifies for every site.
   */
  private boolean isSystemOrSiteAdmin(IAuthenticatedUser user, int siteId) {
    return user.isSystemAdmin() || (user.isSiteAdmin() && user.getSiteId() == siteId);
  }

  /**
   * Admins always pass. A non-admin passes only when the prototype flag is on, the user owns the
   * workbook, and the site mode lets non-admins accelerate. Boolean.TRUE.equals treats a null
   * answer as not allowed.
   */
  private boolean userAuthorizedToChangeMaterializedViewsSetting(IAuthenticatedUser user, int siteId, short siteMaterializedViewsMode, int workbookOwnerId) {
    if (isSystemOrSiteAdmin(user, siteId)) {
      return true;
    } else if (adaptiveDataAccelerationPrototype() && user.getUserId() == workbookOwnerId && Boolean.TRUE.equals(SiteMaterializedViewsMode.canNonAdminsAccelerate(siteMaterializedViewsMode))) {
      return true;
    }
    return false;
  }

  /**
   * Throws PermissionDeniedException instead of returning false, so callers can rely on reaching
   * the next line only when authorized.
   */
  private void assertUserAuthorizedToChangeMaterializedViewsSetting(IAuthenticatedUser user, ISite site, Integer workbookOwnerId) {
    if (userAuthorizedToChangeMaterializedViewsSetting(user, site, workbookOwnerId)) {
      return;
    }

    throw new PermissionDeniedException(
      CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
      "tableau-materialized-views: only a site or system administrator can change materialized views settings"
    );
  }

  /**
   * The return value is a deletion count from whichever path runs.
   */
  @Override
  public int cleanupExpiredMaterializedViews(ILanguageCode languageCode) {
    if (!adaptiveDataAccelerationPrototype()) {
      return cleanupMaterializedViewsOldVersion(languageCode);
    }

    return m_adaptiveDataAccelerationService.cleanupMaterializedViewsRelatedResources();
  }

  /**
   * Works in three phases. First it removes status and view rows orphaned by disabled sites and
   * objects, marking the site Bloom filter stale if anything went. Then it deletes views that
   * expired more than an hour ago together with their SOS folders, in up to 20 batches. Finally it
   * removes orphan connections in up to 20 passes. One audit event per affected workbook is
   * written at the end.
   */
  private int cleanupMaterializedViewsOldVersion(ILanguageCode languageCode) {

    {
      int numDeleted = 0;
      // All three counts are summed, so the site filter is marked stale when any kind of row was
      // removed.
      numDeleted += m_materializationStatusDao.deleteEntriesForDisabledSites();
      numDeleted += m_materializationStatusDao.deleteEntriesForDisabledObjects();
      numDeleted += m_mvDao.handleOrphanedEntries();
      if (numDeleted > 0) {
        S_LOGGER.info("tableau-materialized-views: deleted {} materialized views in garbage collection", numDeleted);
        markSitesBloomFilterStale();
      }
    }

    // Views expired more than an hour ago
    final Date threshold = new Date(System.currentTimeMillis() - 3600000L);

    int totalDeleteCount = 0;
    final Map<Integer, String> deletedWorkbookIdToKekId = new HashMap<>();

    {
      // At most 20 batches per call; the loop stops early once a fetch returns nothing. Any
      // remaining rows wait for the next cleanup run.
      final int numIter = 20;
      for (int iter = 0; iter < numIter; ++iter) {
        List<MaterializedViewEntity> viewsToDelete = m_mvDao.getViewsExpiredBeforeTimestamp(threshold);
        if (viewsToDelete.isEmpty()) {
          break;
        }

        S_LOGGER.info("tableau-materialized-views: found {} materialized views to cleanup in iteration {}", viewsToDelete.size(), iter);

        final List<Integer> idsToDelete = new ArrayList<>();
        final Set<String> querySosDirectoryIds = new HashSet<>();
        final Set<String> viewSosDirectoryIds = new HashSet<>();
        // For each workbook the first non-empty key id seen is kept. A null or empty entry can be
        // replaced later. Example: if a workbook's first row has no connection (null key) and its
        // next row has key K, the map ends with K.
        for (MaterializedViewEntity record : viewsToDelete) {
          idsToDelete.add(record.getId());
          querySosDirectoryIds.add(record.getMaterializedQueryDirectorySosId());
          MaterializedViewsConnectionEntity conn = record.getConnection();
          String kekId = null;
          if (conn != null && conn.getMaterializedViewDirectorySosId() != null) {
            viewSosDirectoryIds.add(conn.getMaterializedViewDirectorySosId());
            kekId = conn.getEncryptionKeyId();
          }
          final String existingKekId = deletedWorkbookIdToKekId.get(record.getWorkbookId());
          if (StringUtils.isEmpty(existingKekId)) {
            deletedWorkbookIdToKekId.put(record.getWorkbookId(), kekId);
          }
        }

        // SOS folders are deleted only when rows were actually removed. Views still referencing a
        // deleted folder would point at missing files.
        final int deleteCount = m_mvDao.deleteMaterializedViewsWithIds(idsToDelete);
        totalDeleteCount += deleteCount;
        S_LOGGER.info("tableau-materialized-views: deleted {} materialized views in iteration {}", viewsToDelete.size(), iter);

        if (deleteCount > 0) {
          MaterializedViewSosUtil.deleteSosFiles(m_registry, getSosTypenameForMaterializedQuery(), querySosDirectoryIds);
          MaterializedViewSosUtil.deleteSosFiles(m_registry, getSosTypenameForMaterializedView(), viewSosDirectoryIds);
        }
      }
    }

    {
      // Keeps deleting while a pass removes 5000 or more connections, up to 20 passes. A pass that
      // removes fewer ends the loop.
      final int numIter = 20;
      for (int iter = 0; iter < numIter; ++iter) {
        final int deletedMVConns = deleteOrphanMVConns();
        S_LOGGER.info("tableau-materialized-views: deleted {} materialized views connections in iteration {}", deletedMVConns, iter);
        if (deletedMVConns < 5000) {
          break;
        }
      }
    }

    // Runs after all deletions, so one event covers all batches for a workbook.
    auditDeletedMaterializedViews(deletedWorkbookIdToKekId, languageCode);

    return totalDeleteCount;
  }

  /**
   * Builds one auditing record per workbook and sends them in chunks of
   * MAX_DB_OPERATIONS_IN_ONE_TRANSACTION. Example: 25,000 workbooks become three calls of 10,000,
   * 10,000 and 5,000.
   */
  private void auditDeletedMaterializedViews(final Map<Integer, String> deletedWorkbookIdToKekId, ILanguageCode languageCode) {
    final List<MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs> auditingArgsList = new ArrayList<>();
    for (Map.Entry<Integer, String> entry : deletedWorkbookIdToKekId.entrySet()) {
      auditingArgsList.add(new MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs(entry.getKey(), entry.getValue(), null, null, null));
    }
    final List<List<MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs>> auditingArgsSubLists = Lists.partition(
      auditingArgsList, MAX_DB_OPERATIONS_IN_ONE_TRANSACTION
    );
    for (List<MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs> auditingArgsSubList : auditingArgsSubLists) {
      m_materializedViewsEncryptionService.auditMaterializedViewsEvents(
        HistoricalEventType.DELETE_MATERIALIZED_VIEWS, languageCode, auditingArgsSubList
      );
    }
  }

  /**
   * Returns the DAO's deleted count, which the cleanup loop compares against 5000.
   */
  @Transactional
  private int deleteOrphanMVConns() {
    return m_mvConnDao.deleteOrphanMVConns();
  }

  /**
   * Reads the database row on every call, unlike haveMaterializedViewsForObject, which uses the
   * periodically loaded copy.
   */
  public BloomFilter<Integer> bloomFilterForSites() {
    return readBloomFilterFromTable((short) BloomFilterType.Site.ordinal());
  }

  /**
   * A missing row gives null bytes, which yields the empty dummy filter.
   */
  private BloomFilter<Integer> readBloomFilterFromTable(final short typeCode) {
    final MaterializedViewsBloomFiltersEntity entity = m_bloomFilterDao.findByBloomFilterType(typeCode);
    final byte[] bytes = entity == null ? null : entity.getSerializedBloomFilter();
    return constructBloomFilterFromBytes(typeCode, bytes);
  }

  /**
   * Guava's readFrom must use the same integer funnel that buildAndSaveBloomFilterType used when
   * writing. Null bytes or an IOException both return the empty dummy, so callers never receive
   * null.
   */
  @SuppressFBWarnings("SLF4J_MANUALLY_PROVIDED_MESSAGE")
  private BloomFilter<Integer> constructBloomFilterFromBytes(final short typeCode, final byte[] bytes) {
    if (bytes == null) {
      return m_dummyBloomFilter;
    }

    try {
      return BloomFilter.readFrom(new ByteArrayInputStream(bytes), Funnels.integerFunnel());
    } catch (IOException e) {
      S_LOGGER.error("tableau-materialized-views: error [{}] in reading materialized-views bloom filter for type code {} from database bytes.", e.getMessage(), typeCode);
      return m_dummyBloomFilter;
    }
  }

  public BloomFilter<Integer> bloomFilterForWorkbooks() {
    return readBloomFilterFromTable((short) BloomFilterType.Workbook.ordinal());
  }

  /**
   * savedAt records when the directory was locked. The siteId comes from the caller's session
   * rather than from the workbook.
   */
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  @Override
  public int lockSosId(IAuthenticatedUser user, int objectId, String objectRevision, String sosDirectoryId) {
    // Locking means inserting a job SOS directory row. The generated id returned is the handle
    // unlockSosId expects.
    final MaterializeViewJobSosDirectoryEntity jobSosDirectory = new MaterializeViewJobSosDirectoryEntity();
    jobSosDirectory.setSiteId(user.getSiteId());
    jobSosDirectory.setMaterializedQueryDirectorySosId(sosDirectoryId);
    jobSosDirectory.setWorkbookId(objectId);
    jobSosDirectory.setWorkbookRevision(objectRevision);
    jobSosDirectory.setSavedAt(new Date());
    m_materializationJobSosMappingDao.persist(jobSosDirectory);
    return jobSosDirectory.getId();
  }

  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  @Override
  public void unlockSosId(IAuthenticatedUser user, int rowIdInTable) {
    // A missing row is logged rather than thrown, so unlocking twice does not fail the caller.
    // To handle potential consistency problems, we only log errors instead of throwing exceptions.
    if (!m_materializationJobSosMappingDao.deleteById(rowIdInTable)) {
      S_LOGGER.error("tableau-materialized-views: null job sos directory entity, id: {}", rowIdInTable);
    }
  }

  /**
   * This type name and getSosTypenameForMaterializedView are used when cleanup deletes SOS
   * folders. The first must equal the literal passed to getSosAccess in the query readers.
   */
  @Override
  public String getSosTypenameForMaterializedQuery() {
    return "materializedquery";
  }

  @Override
  public String getSosTypenameForMaterializedView() {
    return "materializedview";
  }

  /**
   * WebAuthoringSave always takes the local path, even with the prototype flag on, so saves are
   * held in the batching map. Every other trigger goes to the adaptive service when the flag is
   * on.
   */
  private void queueMaterializeViewsJob(
    int objectId,
    IAuthenticatedUser user,
    Date changedAt,
    MaterializedViewTriggerEvent trigger
  ) {
    if (adaptiveDataAccelerationPrototype() && trigger != MaterializedViewTriggerEvent.WebAuthoringSave) {
      m_adaptiveDataAccelerationService.queueMaterializedViewsJob(user, objectId, null, changedAt, trigger);
    } else {
      queueJobForWorkbook(objectId, user, changedAt, trigger);
    }
  }

  
  /**
   * Takes the lock on site and workbook before touching the hold map or the job manager. Any
   * failure is logged and swallowed, so callers never see a submission error.
   */
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  private void queueJobForWorkbook(int workbookId, IAuthenticatedUser user, Date changedAt,
      MaterializedViewTriggerEvent trigger) {
    S_LOGGER.debug("tableau-materialized-views: queuing materialized views creation for workbook-id {}, user-id {}", workbookId, user.getUserId());
    m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable",
      String.valueOf(user.getSiteId()), String.valueOf(workbookId));
    try {
      // Saves are only recorded here; the flush task queues them later under the WebAuthor
      // trigger.
      if (trigger == MaterializedViewTriggerEvent.WebAuthoringSave) {
        queueJobForObjectWebAuthoring(workbookId, changedAt, user);
      } else if (m_jobManager.queueMaterializedViewsJob(workbookId, changedAt, user, trigger, null)) {
        // The state is set without relocking because this method already holds the lock.
        // JobSubmitted is recorded only when the job manager reports that it queued a job.
        storeObjectMaterializationStateWithoutLock(workbookId, user.getSiteId(),
          MaterializedViewStateForResource.JobSubmitted, false);
      }
    } catch (Exception e) {
      S_LOGGER.error("tableau-materialized-views: exception during submitting job for event {} for workbook id: {}." +
        " Exception message: {}", trigger.name(), workbookId, e);
    }
  }

    /**
     * The hold window is the smaller of the configured hold minutes and the session timeout, both
     * treated as minutes. Example: hold 15 and timeout 30 give 15 minutes, 900,000 ms. A value of
     * zero or below falls back to 10 minutes. Because the task repeats every window and checks
     * deadlines strictly, a change waits more than one window and less than two before being
     * queued.
     */
    private void startWebAuthoringDelayQueuingThread() {
        if (!runningInVizqlServer()) {
            return;
        }
        // use the smaller between site session timeout and a configured hold window
        long delay = Math.min(
                m_app.getInt("materializedViews.WebAuthoringBatchHoldMinutes"),
                m_app.getLong("vizqlserver.session.expiry.timeout"));
        long webAuthoringBatchHoldInMillis = (delay <= 0) ? 10 * 60 * 1000L :
                delay * 60 * 1000;

        m_taskScheduledBuilder.scheduleAtFixedRate(new Runnable() {
            /*
             * every batch hold time window, queue one job per workbook
             * whose hold window has expired
             */
            @Override
            public void run() {
                // Ready entries are copied out under the lock and queued after it is released, so
                // slow job submission never blocks threads recording new saves.
                List<MaterilaizedViewDelayedJobForWebAuthoringParams> paramsList = new ArrayList<>();
                // collect expired jobs under the lock
                try {
                    m_webAuthoringJobsLock.lock();

                    if (m_delayedWebAuthoringJobParamsMap.size() > 0) {
                        S_LOGGER.info(
                                "tableau-materialized-views: queuing materialization for the following workbooks in web authoring mode with workbook id's {}, data size {}",
                                m_delayedWebAuthoringJobParamsMap.keySet(), m_delayedWebAuthoringJobParamsMap.size());
                    }

                    // Removing through the iterator is the only safe way to drop entries from the
                    // map while looping over it.
                    Iterator<Map.Entry<Integer, MaterilaizedViewDelayedJobForWebAuthoringParams>> jobParamsIterator =
                            m_delayedWebAuthoringJobParamsMap.entrySet().iterator();
                    while (jobParamsIterator.hasNext()) {
                        MaterilaizedViewDelayedJobForWebAuthoringParams params = jobParamsIterator.next().getValue();
                        // hold each job for the batch hold window after its last change
                        Instant deadline = params.getChangeTimestamp().toInstant()
                                .plusMillis(webAuthoringBatchHoldInMillis);
                        // The deadline is the last change time plus the window. Example: a change
                        // at 10:00 with a 15-minute window becomes ready on the first run after
                        // 10:15.
                        if (deadline.isBefore(Instant.now())) {
                            // outside of the hold window. ready to queue job to backgrounder
                            paramsList.add(params);
                            jobParamsIterator.remove();
                        }
                    }
                } finally {
                    m_webAuthoringJobsLock.unlock();
                }
                for (MaterilaizedViewDelayedJobForWebAuthoringParams params : paramsList) {
                    int objectId = params.getObjectId();
                    try {
                        // Queues inside the saving user's site as query context. A failure is
                        // logged per workbook and does not stop the others; the entry is already
                        // removed, so it is not retried.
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

    /**
     * Uses the WebAuthor trigger, not WebAuthoringSave, so queueMaterializeViewsJob sends it to
     * the job manager or the adaptive service instead of back into the hold map.
     */
    @Transactional(rollbackFor = Exception.class)
    private void queueJobForObjectWebAuthoringToBackgrounder(MaterilaizedViewDelayedJobForWebAuthoringParams params, int objectId) {
        queueMaterializeViewsJob(objectId, params.getUser(),
                params.getChangeTimestamp(), MaterializedViewTriggerEvent.WebAuthor);
    }

    /**
     * Only the newest change per workbook is held. Example: with 10:05 held, a 10:03 or 10:05
     * change returns false, while a 10:07 change replaces the entry and pushes the deadline later.
     */
    private boolean queueJobForObjectWebAuthoring(int objectId, Date changeTimestamp,
            IAuthenticatedUser user) {
        // updates the hold map, only when the new change timestamp is later than the current one
        try {
            m_webAuthoringJobsLock.lock();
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
            // The nested finally releases the lock even if the logging throws.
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

    /**
     * With the prototype flag on, the object counts as enabled when it has any enabled sheet.
     * Otherwise it needs a status row whose state is not Disabled, read within the given site.
     */
    @Override
    public boolean isObjectEnabledForMaterializedViews(int objectId, int siteId) {
        if (adaptiveDataAccelerationPrototype()) {
            Set<Integer> sheets =
                    m_adaptiveDataAccelerationService.getEnabledSheets(objectId, siteId);
            return !CollectionUtils.isEmpty(sheets);
        }

        MaterializedViewsObjectStatusEntity currentStatus = m_singleSiteQueryHandler
                .makeSingleSiteQuery(siteId,
                    () -> m_materializationStatusDao.findBySiteIdAndObjectId(siteId, objectId));

        return currentStatus != null && currentStatus.getState() !=
                MaterializedViewStateForResource.Disabled.getValue();
    }

    /**
     * The deprecated handlers ignore the timestamp and call materializeObjectOnBackgrounder with
     * throwException false, so failed checks are logged, not thrown.
     */
    @Deprecated
    public void handleObjectPublish(IAuthenticatedUser user, int objectId, Date changeTimestampFromDB, MaterializedViewTriggerEvent trigger)
    {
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

    /**
     * Only the object and site ids are used. The state moves to Disabled under the site lock,
     * subject to the state-transition rules.
     */
    @Override
    @Transactional(rollbackFor  = Exception.class)
    @Instrumented("service.materializedViewService.handleObjectDeletion")
    public void handleObjectDeletion(IAuthenticatedUser user, int objectId, int siteId, Date objectDeletionTimestamp,
            MaterializedViewTriggerEvent triggerType) {

        S_LOGGER.info("tableau-materialized-views: Disabling materialized views for objectId {} of siteId {}",objectId,
                siteId);
        storeObjectMaterializationState(objectId, siteId, MaterializedViewStateForResource.Disabled);
    }

    /**
     * Rolls back on any Throwable. The target state is Enabled.
     */
    @Transactional(rollbackFor = Throwable.class, propagation =  Propagation.REQUIRED)
    public void enableMaterializedViewsForObject(IAuthenticatedUser user, int objectId,
            boolean shouldMaterializeNow, Set<Integer> viewIds) {
        enableMaterializedViewsForObject(user, objectId, shouldMaterializeNow, viewIds,
                MaterializedViewStateForResource.Enabled);
    }

    /**
     * Steps run in this order: load the workbook (throwing if absent), fetch site and connection
     * stats, take the site lock, trim the requested sheets to the quota, verify prerequisites,
     * then enable. With the prototype flag on, sheets within the quota are enabled first and
     * SHEET_LIMIT_REACHED is thrown afterwards for the rest.
     */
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

        // Trimming happens before verification, so the checks see only the sheets that fit the
        // quota.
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
            if (!CollectionUtils.isEmpty(viewIdsCannotEnable)) {
                throw new MaterializedViewException(
                        MaterializedViewErrorCode.SHEET_LIMIT_REACHED,
                        String.format("tableau-materialized-views: cannot enable views %s as sheet limit is reached",
                                viewIdsCannotEnable));
            }
        } else {
            // Without the prototype flag only whole workbooks are enabled, so sheet ids are logged
            // and ignored.
            if (!CollectionUtils.isEmpty(viewIdsToEnable)) {
                S_LOGGER.warn(
                    "tableau-materialized-views: non empty viewIds {} while feature flag AdaptiveDataAccelerationPrototype is off when enabling materialized views for site id {}, workbook id {}",
                    viewIdsToEnable, siteId, objectId);
            }
            enableForWorkbook(user, site, workbook, workbookDataConnectionStats,
                        shouldMaterializeNow, targetState);
        }
    }

    /**
     * Returns the sheets to enable on the left and those over quota on the right. Without the
     * prototype flag the input comes back unchanged with a null right side. A null input means
     * every view of the workbook. A quota of zero or less throws. A passed-in set is trimmed in
     * place.
     */
    private ImmutablePair<Set<Integer>, Set<Integer>> chooseViewIdsToEnableByQuota(int siteId,
            int workbookId, Set<Integer> viewIds) {
        Set<Integer> viewIdsCannotEnable = null;
        if (adaptiveDataAccelerationPrototype()) {
            // Views are listed as the site's service process user, so the caller's own permissions
            // do not narrow the set.
            if (viewIds == null) {
                viewIds = new HashSet<>(m_workbookService.getViewIdsForInternalOperation(
                        m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
                        Collections.singletonList(workbookId), -1, Integer.MAX_VALUE));
            }
            int enableQuota = m_adaptiveDataAccelerationService.findSheetEnableQuota(siteId);
            if (enableQuota <= 0) {
                throw new MaterializedViewException(
                        MaterializedViewErrorCode.SHEET_LIMIT_REACHED,
                        String.format("tableau-materialized-views: cannot enable views %s as sheet limit is reached",
                                viewIds));
            }
            viewIdsCannotEnable = new HashSet<>();
            Iterator<Integer> iterator = viewIds.iterator();
            // Moves elements from the front of the iteration order until the set fits. Example:
            // five ids and quota 3 move the first two iterated ids to the rejected set. A
            // HashSet's iteration order is unspecified, so which ids move is not controlled.
            while (enableQuota < viewIds.size()) {
                viewIdsCannotEnable.add(iterator.next());
                iterator.remove();
            }
        }
        return ImmutablePair.of(viewIds, viewIdsCannotEnable);
    }

    /**
     * Checks run in this order: site active, caller authorized, data connections supported, site
     * mode, then, with the prototype flag on, disallowed views and freshness policy. The first
     * failure throws.
     */
    private void verifyPrerequisitesForEnablement(IAuthenticatedUser user, ISite site,
            IWorkbook workbook, Set<Integer> viewIds,
            AdaptiveDataAccelerationService.WorkbookDataConnectionStats workbookDataConnectionStats) {
        if (site.getStatus() != ISite.Status.active) {
            throw new MaterializedViewException(
                    MaterializedViewErrorCode.SITE_IS_NOT_ACTIVE,
                    "tableau-materialized-views: site is not active.");
        }
        assertUserAuthorizedToChangeMaterializedViewsSetting(user, site, workbook.getOwnerId());
        verifyDataConnectionsSupported(user, workbook, workbookDataConnectionStats);
        verifySiteMaterializationMode(site);
        if (adaptiveDataAccelerationPrototype()) {
            if (!isSystemOrSiteAdmin(user, site.getId())) {
                // only system or site admins may enable disallowed views
                m_adaptiveDataAccelerationService.assertNoDisallowedViews(site.getId(), workbook.getId(), viewIds);
            }

            m_adaptiveDataAccelerationService.assertDataFreshnessPolicySupported(workbook.getId(), site.getId());
        }
    }

    /**
     * The deprecated site mode check applies only when the prototype flag is off.
     */
    private void verifySiteMaterializationMode(ISite site) {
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

    /**
     * When the stored state actually changed, it reports telemetry, reindexes the workbook if the
     * UI flag is on, marks the workbook filter stale, and rebuilds the filters if materialization
     * is requested. A job is queued afterwards based on the current state, whether or not the
     * state changed.
     */
    private void enableForWorkbook(IAuthenticatedUser user, ISite site, IWorkbook workbook,
            AdaptiveDataAccelerationService.WorkbookDataConnectionStats workbookDataConnectionStats, boolean shouldMaterializeNow,
            MaterializedViewStateForResource targetState) {
        int siteId = site.getId();
        int workbookId = workbook.getId();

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

            // Marks the filter stale so that updateBloomFiltersIfNeeded rebuilds it; lookups keep
            // using the old copy until the loader rereads it.
            markObjectsBloomFilterStale();

            if (shouldMaterializeNow) {
                updateBloomFiltersIfNeeded();
            }
        }
        boolean noNeedToRematerializeIfMaterialized = workbookDataConnectionStats.usesExtractsOnly();
        if (shouldMaterializeNow) {
            MaterializedViewStateForResource state =
                    getMaterializedViewState(siteId, workbookId);
            // Extracts-only workbooks queue only while the state is exactly Enabled, that is, not
            // yet materialized. Other workbooks queue for any state except Disabled, including a
            // missing row, where the state read is null.
            if ((noNeedToRematerializeIfMaterialized && MaterializedViewStateForResource.Enabled == state) ||
                (!noNeedToRematerializeIfMaterialized && MaterializedViewStateForResource.Disabled != state)) {
                queueMaterializeViewsJob(workbookId, user, new Date(), MaterializedViewTriggerEvent.SiteSubscribed);
            }
        }
    }

    /**
     * Encryption support is checked first. The credential check applies only to workbooks that use
     * non-extract connections, since extracts-only workbooks need no live credentials.
     */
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
     * Returns true or throws. It throws when the workbook is missing or the caller may not change
     * acceleration settings.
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
        assertUserAuthorizedToChangeMaterializedViewsSetting(user, site,
                workbook.getOwnerId());
        return true;
    }

    /**
     * Validate created ScheduleAttributes for order to make sure that all the
     * properties are proper to allow materialized views job to be scheduled.
     *
     * @param scheduleAttributes
     *            object to validate.
     */
    public void validateMaterializeViewsScheduleAttributes(
            final ScheduleAttributes scheduleAttributes) {
        // The assert runs only with -ea. Only hourly schedules are checked. Example: with a
        // minimum of 60 minutes, a 30-minute interval throws.
        // validateScheduleAttributesAndEnforceConstraints adds an upper bound as well.
        assert scheduleAttributes
                .getAction() == ISchedule.ScheduledAction.DATA_ACCELERATION;
        int intervalInMinutes =
                m_materializedViewsConfigs
                        .getMinScheduledJobsIntervalInMinutes();
        ScheduleFrequency frequency = scheduleAttributes.getFrequency();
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
        // A workbook with no datasources counts as not extracts-only. Every datasource must be
        // embedded and have a refreshable extract.
        if (CollectionUtils.isEmpty(datasources)) {
            return false;
        }

        for (IDatasource datasource : datasources) {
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

        // An empty connection list means no credential is missing.
        final List<IDataConnection> dataConnections = m_workbookService
                .getDataConnectionsForWorkbook(user, workbookId);
        if (CollectionUtils.isEmpty(dataConnections)) {
            return false;
        }

        for (IDataConnection conn : dataConnections) {
            try {
                if (StringUtils.equals(conn.getDBClass(), "sqlproxy")) {
                    // connection type is sqlproxy, meaning it's an embedded connection
                    // for a live published datasource
                    IDatasource publishedDS = m_datasourceService.findByRepositoryUrl(
                            conn.getDBName(), conn.getSiteId());
                    // An unresolved published datasource is skipped and counted as not missing a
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
                // An exception on one connection is logged and treated as not missing. The loop
                // moves on to the next connection.
                S_LOGGER.error("tableau-materialized-views: unable to find if dataConnection dbName={} for workbookId={}, siteId={} is missing required credential or not due to exception {}",
                        conn.getDBName(), workbookId, conn.getSiteId(), ex.getMessage());
            }
        }
        return false;
    }

    /**
     * True only when the authentication mode is one of AUTH_MODES_NEED_CREDENTIAL and no password
     * is stored. Example: "sqlserver" with no password gives true; a null or unlisted mode gives
     * false.
     */
    private boolean dataConnectionMissingCredential(final IDataConnection dataConnection) {
        String authentication = dataConnection.getAuthentication();

        return ((authentication != null) &&
                (AUTH_MODES_NEED_CREDENTIAL.contains(authentication)) &&
                (!dataConnection.hasPassword()));
    }

    /**
     * The type code is the enum ordinal. A stale flag makes updateBloomFiltersIfNeeded rebuild
     * both filters.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Throwable.class)
    void markBloomFilterStale(final short bloomFilterType) {
        m_mvDao.markBloomFilterStale(bloomFilterType);
    }

    /**
     * Does nothing with the prototype flag on, because no Bloom filters are kept in that mode.
     */
    public void markObjectsBloomFilterStale() {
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
            // When the object status row says not enabled, nothing is disabled; in prototype mode,
            // sheet ids passed in are only logged. This check reads the status row even when the
            // prototype flag is on.
            if ( adaptiveDataAccelerationPrototype() ) {
                // it's fine, just log it in case by any reason the BTS enabled worksheets set is not null
                if ( btsEnabledViewIds != null && btsEnabledViewIds.size() > 0 ) {
                    S_LOGGER.info("HOTFIX: disabled acceleration for object " + objectId + " that has no acceleration but has  BTS-enabled worksheets");
                }
            }
        } else {
            disableMaterializedViewsForObject(user,objectId, btsEnabledViewIds, IMaterializedViewService.MaterializedViewStateForResource.Disabled);
        }
    }

    /**
     * Authorization is checked before anything changes. Queued jobs are cancelled before the site
     * lock is taken, and the state changes under the lock.
     */
    private void disableMaterializedViewsForObject(final IAuthenticatedUser user, final int objectId, final Set<Integer> btsEnabledViewIds,
            final IMaterializedViewService.MaterializedViewStateForResource targetStateIfBtsDisabled) {
        final IWorkbook workbook = m_workbookService.getWorkbook(user, objectId);
        final int siteId = workbook.getSiteId();
        final ISite site = m_siteService.getSite(user, siteId);
        assertUserAuthorizedToChangeMaterializedViewsSetting(user, site, workbook.getOwnerId());

        m_jobManager.cancelAllMaterializeViewJobsForObject(objectId, siteId);

        // prevent race condition
        m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", String.valueOf(siteId));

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

    /**
     * Side effects run only when the stored state actually changed: telemetry, search reindex,
     * clearing sheet stats, expiring the object's views, and marking the workbook filter stale.
     * Queued tasks are deleted in every case.
     */
    private void disableForWorkbook(final IAuthenticatedUser user, final IWorkbook workbook,
            final IMaterializedViewService.MaterializedViewStateForResource targetStateIfBtsDisabled) {
        final int objectId = workbook.getId();
        final int siteId = workbook.getSiteId();
        // disable it
        boolean disabled = storeObjectMaterializationState(objectId, siteId, targetStateIfBtsDisabled);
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

            // Passing null clears the stored sheet stats for the object.
            storeSheetStats(siteId, objectId, null);

            // Expired rows are removed later by cleanupMaterializedViewsOldVersion, one hour after
            // expiry.
            m_mvDao.expireViewsOfObject(objectId);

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

        // The caller must hold the site lock. A missing row is created only for Enabled. An
        // existing row changes only if MaterializedViewAdapterUtil accepts the transition. Any
        // exception is logged and reported as false, meaning no change.
        try {
            MaterializedViewsObjectStatusEntity entity = m_materializationStatusDao.findBySiteIdAndObjectId(siteId, objectId);
            final boolean newEntity = entity == null;
            if (newEntity) {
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

            // Stored as the ordinal cast to short, which MaterializedViewStateForResource.valueOf
            // reads back in the getters.
            entity.setState((short) targetState.ordinal());
            entity.setChangeTime(new Date());

            // Only a new entity is persisted explicitly; an existing one is changed in place.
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

    /**
     * requestToReenable is false here, so the transition rules apply without the re-enable
     * allowance.
     */
    @Override
    public boolean storeObjectMaterializationState(final int objectId, final int siteId, final IMaterializedViewService.MaterializedViewStateForResource targetState) {
        return storeObjectMaterializationStateInternal(objectId, siteId, targetState, false);
    }

    private boolean storeObjectMaterializationState(final int objectId, final int siteId, final IMaterializedViewService.MaterializedViewStateForResource targetState, boolean requestToReenable) {
        return storeObjectMaterializationStateInternal(objectId, siteId, targetState, requestToReenable);
    }

    /**
     * Taking the lock per site serializes all state changes in one site, including those for
     * different workbooks.
     */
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
        // In prototype mode every site may materialize. Otherwise a site may unless its mode is
        // deprecated_disable, and a site that cannot be found gives false.
        if ( adaptiveDataAccelerationPrototype() ) {
            return true;
        }

        try {
            ISite site = m_siteService.getSite(user, siteId);
            return site.getMaterializedViewsMode() != SiteMaterializedViewsMode.deprecated_disable.getValue();
        } catch (NotFoundException nex) {
            return false;
        }
    }

    /**
     * Errors are logged and rethrown unchanged.
     */
    public Collection<Integer> materializedObjectIdsForSite(final int siteId) {
        try {
            return m_materializationStatusDao.materializationEnabledObjectIdsForSite(siteId);
        } catch (Exception ex) {
            S_LOGGER.error("tableau-materialized-views: exception thrown during getting materialized object ids for site: {}", ex.getMessage());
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
        // Copied into a HashSet, so duplicate ids from the DAO collapse.
        try {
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
        // Looks up the row by the caller's site id, not the workbook's. A row with any state other
        // than Disabled counts as enabled.
        MaterializedViewsObjectStatusEntity osEntity =
            m_materializationStatusDao.findBySiteIdAndObjectId(user.getSiteId(), objectId);

        return ( osEntity != null )
            && ( osEntity.getState() != IMaterializedViewService.MaterializedViewStateForResource.Disabled.ordinal() )
        ;
    }

    @Deprecated
    public void handleObjectWebAuthoringSave(final IAuthenticatedUser user, final int objectId, final Date modifiedDate, final MaterializedViewTriggerEvent triggerEvent) {
        materializeObjectOnBackgrounder(user, objectId, triggerEvent, false);
    }

    /**
     * Returns null when writing fails.
     */
    private ByteArrayOutputStream serializeBloomFilter (final BloomFilter<Integer> bloomFilter,
        final BloomFilterType bloomFilterType)
    {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        try {
            bloomFilter.writeTo(byteOutputStream);
        } catch (IOException e) {
            S_LOGGER.error("tableau-materialized-views: error in writing materialized-views {} bloom filter to byte output stream: {}", bloomFilterType.name(), e.getMessage());
            byteOutputStream = null;
        }
        return byteOutputStream;
    }

    /**
     * Does nothing for an empty id collection or for any type other than Site or Workbook, leaving
     * the stored row as it was.
     */
    private void buildAndSaveBloomFilterType (final Collection<Integer> ids, final BloomFilterType bloomFilterType )
    {
        if ( !CollectionUtils.isEmpty(ids) &&
             ( ( bloomFilterType == BloomFilterType.Site ) ||  ( bloomFilterType == BloomFilterType.Workbook ) ) )
        {
            // Workbook filters are sized for at least 500 ids, site filters for exactly the count.
            // Example: 120 workbook ids give capacity 500, while 3 site ids give capacity 3, both
            // at probability 1e-07.
            int estimatedNumberOfInsertions = ( bloomFilterType == BloomFilterType.Workbook ) ? 500 : 0;
            BloomFilter<Integer> bloomFilter = BloomFilter.create(Funnels.integerFunnel(), Math.max(ids.size(), estimatedNumberOfInsertions), 1e-07);
            for (Integer id : ids) {
                bloomFilter.put(id);
            }

            ByteArrayOutputStream byteOutputStream =
                serializeBloomFilter(bloomFilter, bloomFilterType);

            // Written with the type's ordinal as code, which loadBloomFilter and
            // readBloomFilterFromTable use to find it.
            persistBloomFilter(byteOutputStream.toByteArray(), (short)(bloomFilterType.ordinal()));
        }
    }

    /**
     * Either reference still null means false. The two filters are checked separately, so a site
     * id and a workbook id that each appear, though not together, also give true. Bloom filters
     * can give false positives but never false negatives for ids they were built from.
     */
    public boolean haveMaterializedViewsForObject(final int objectId, final int siteId) {
        BloomFilter<Integer> sitesBF = m_sitesBloomFilter.get();
        if (sitesBF == null) {
            return false;
        }

        BloomFilter<Integer> wbIdsBF = m_workbooksBloomFilter.get();
        if (wbIdsBF == null) {
            return false;
        }

        return (sitesBF.mightContain(siteId) && wbIdsBF.mightContain(objectId));
    }


    /**
     * @param byteArray Byte array representation of the bloom filter
     * @param bloomFilterType The type of the bloom filter
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void persistBloomFilter(final byte[] byteArray, final short bloomFilterType) {
        // The assert runs only with -ea. Only an existing row is updated, no row is inserted, and
        // any exception is logged rather than thrown.
        try {
            // make sure that this method really updating data
            assert TransactionSynchronizationManager.getCurrentTransactionName() != null;

            int updatedRows = m_mvDao.updateBloomFilter(byteArray, bloomFilterType);
            if (updatedRows != 1) {
                S_LOGGER.warn("tableau-materialized-views: DEV: expecting that number of update rows {} is 1, though for type {}", updatedRows, bloomFilterType);
            }
        } catch (Exception ex) {
            S_LOGGER.error("tableau-materialized-views: error in storing bloom filter of type {}: {}", bloomFilterType, ex);
        }
    }

    /**
     * Each entry pairs object id (key) with site id (value) for up to maxCount Enabled rows.
     */
    @Override
    public Collection<AbstractMap.SimpleImmutableEntry<Integer, Integer>> getObjectsToMaterialize(int maxCount)
    {
        Collection<MaterializedViewsObjectStatusEntity> entities =
                m_materializationStatusDao.entitiesInState((short) MaterializedViewStateForResource.Enabled.getValue(), maxCount);

        Collection<AbstractMap.SimpleImmutableEntry<Integer, Integer>> result = new LinkedList<>();
        for (MaterializedViewsObjectStatusEntity entity : entities)
        {
            result.add(new AbstractMap.SimpleImmutableEntry<>(entity.getObjectId(), entity.getSiteId()));
        }

        return result;
    }

  /**
   * Rebuilds the site and workbook bloom filters when they are missing or stale,
   * pivoting the candidate object status entities into site ids and workbook ids.
   */
  @Override
  @Transactional
  public void updateBloomFiltersIfNeeded() {
    // No-op in prototype mode. The named lock serializes rebuilds, so concurrent callers do not
    // both rebuild.
    if (adaptiveDataAccelerationPrototype()) {
      return;
    }
    m_lockingService.lockOnStringsWithBlocking("MaterializedViewsBloomFilterBuild");

    // A rebuild is needed when no filter rows exist or any row is null or stale.
    Collection<MaterializedViewsBloomFiltersEntity> bothBloomFilters =
     m_bloomFilterDao.getAllBloomFilters();
    boolean needToBuildBloomFilters = CollectionUtils.isEmpty(bothBloomFilters);
    if (!needToBuildBloomFilters) {
      for (MaterializedViewsBloomFiltersEntity bloomFilter : bothBloomFilters) {
        needToBuildBloomFilters = needToBuildBloomFilters || (bloomFilter == null || bloomFilter.isStale());
      }
    }

    // Status rows are read across all sites, since the filters cover the whole server.
    if (needToBuildBloomFilters) {
      final Collection<MaterializedViewsObjectStatusEntity> statusEntities =
       m_crossSiteQueryHandler.makeCrossSiteQuery(
         "finding candidate object status entities for updating bloom filter",
         () -> m_materializationStatusDao.entitiesInState(statesToUseForBloomFilter())
       );
      // If no object is in a tracked state, it returns without rebuilding, and the stale flags
      // stay set.
      if (CollectionUtils.isEmpty(statusEntities)) {
        return;
      }

      // Site ids go into a HashSet so each site is inserted once; workbook ids may repeat in the
      // list, which is harmless for a Bloom filter.
      final Collection<Integer> siteIds = new HashSet<>();
      final Collection<Integer> workbookIds = new ArrayList<>();

      for (MaterializedViewsObjectStatusEntity statusEntity : statusEntities) {
        if (!shouldExcludeFromBloomFilter(statusEntity)) {
          siteIds.add(statusEntity.getSiteId());
          workbookIds.add(statusEntity.getObjectId());
        }
      }
      S_LOGGER.info(
       "tableau-materialized-views: building and saving sites bloom filter for {} sites",
       siteIds.size());
      buildAndSaveBloomFilterType(siteIds, BloomFilterType.Site);
      S_LOGGER.info(
       "tableau-materialized-views: building and saving workbooks bloom filter for {} workbooks",
       workbookIds.size());
      buildAndSaveBloomFilterType(workbookIds, BloomFilterType.Workbook);
    }
  }

    /**
     * Example: a row in AllMaterializedToExternalCache changed 13 hours ago is excluded; one
     * changed 11 hours ago stays. 720 minutes equals EXTERNAL_CACHE_TTL_MINUTES.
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
     * Only objects in these five states are candidates for the filters. Disabled objects are left
     * out.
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

    /**
     * Returns null when the object has no status row, which enableForWorkbook handles as neither
     * Enabled nor Disabled.
     */
    @Override
    public IMaterializedViewService.MaterializedViewStateForResource getMaterializedViewState(int siteId, int workbookId)
    {
        MaterializedViewsObjectStatusEntity materializationStatus =
                m_materializationStatusDao.findBySiteIdAndObjectId(siteId, workbookId);

        return materializationStatus == null
                ? null
                : MaterializedViewStateForResource.valueOf(materializationStatus.getState());
    }

    /*
     * Returns the materialization state of the object together with the time the state last changed.
     */
    public ImmutablePair<MaterializedViewStateForResource, Date> getMaterializedViewStateWithTimestamp(int siteId, int workbookId)
    {
        // Returns null when there is no row. Errors are logged and rethrown.
        try
        {
            MaterializedViewsObjectStatusEntity materializationStatus =
                    m_materializationStatusDao.findBySiteIdAndObjectId(siteId, workbookId);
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

    /**
     * The cutoff is now minus the given number of days. The DAO pairs are (object id, site id) and
     * are grouped by site. Example: pairs (10,1), (11,1) and (20,2) become {1:{10,11}, 2:{20}}.
     */
    public Map<Integer, Set<Integer>> findInactiveEnabledWorkbooks(int inactiveInDays)
    {
        Date date = Date.from(new Date().toInstant().minus(inactiveInDays, ChronoUnit.DAYS));

        Collection<ImmutablePair<Integer, Integer>> objectIdSiteIdPairs =
                m_materializationStatusDao.findObjectIdsInactiveSinceDate(date);
        Map<Integer, Set<Integer>> siteIdObjectIdsMap = new HashMap<>();

        for (ImmutablePair<Integer, Integer> objectIdSiteIdPair : objectIdSiteIdPairs)
        {
            siteIdObjectIdsMap
                    .computeIfAbsent(objectIdSiteIdPair.getRight(), key -> new HashSet<>())
                    .add(objectIdSiteIdPair.getLeft());
        }

        return siteIdObjectIdsMap;
    }

    /**
     * A null or empty map returns 0. Sites that are missing, disabled for materialized views, or
     * without a service process user are skipped. Each object is updated as that service user, and
     * only successful updates are counted.
     */
    @Override
    public int updateMaterializedViewsStateForObjects(Map<Integer, Set<Integer>> siteIdObjectIdsMap,
                                                      ObjectUpdateType updateType)
    {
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

            IAuthenticatedUser siteAdmin = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            if (siteAdmin == null)
            {
                S_LOGGER.error("tableau-materialized-views: Unable to {} any workbooks on site_id {}. " +
                        "Unable to get site admin authentication.", updateType.value(), siteId);
                continue;
            }

            // Each object is tried separately, so one failure does not stop the rest of the site.
            for (int objectId : siteIdObjectIdsEntry.getValue())
            {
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

    /**
     * ENABLE enables all sheets without materializing now; DISABLE passes null sheet ids.
     * Exceptions are logged and return false, and any other update type also returns false.
     */
    private boolean updateMaterializedViewsStateForObject(IAuthenticatedUser siteAdmin,
                                                          int objectId, ObjectUpdateType updateType)
    {
        boolean result = false;
        try
        {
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

    /**
     * A configured value of zero or below turns this job off. Example: 30 disables workbooks with
     * no activity since 30 days ago.
     */
    @Override
    public void disableInactiveWorkbooks()
    {
        int disableInDays = m_materializedViewsConfigs.getDisableInactiveAfterDays();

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

    /**
     * Returns null for update types other than ENABLE or DISABLE, for a missing key, or for a
     * value that cannot be parsed.
     */
    @Override
    public Date getAutoSelectionListLastReadTimestamp(ObjectUpdateType updateType)
    {
        if (updateType != ObjectUpdateType.ENABLE && updateType != ObjectUpdateType.DISABLE)
        {
            return null;
        }

        final String key = updateType == ObjectUpdateType.ENABLE
                ? "autoselection_enable_last_read"
                : "autoselection_disable_last_read";

        MaterializedViewsMetadataEntity metadataEntity = m_mvMetadataDao.findByKey(key);

        return getDateFromMetadata("yyyy-MM-dd HH:mm:ss.SSS", metadataEntity);
    }

    @Override
    @Transactional( propagation = Propagation.REQUIRED,
            rollbackFor = Throwable.class )
    public void setAutoSelectionListLastReadTimestamp(ObjectUpdateType updateType, Date timestamp)
    {
        // Any update type other than ENABLE writes the disable key.
        String key = updateType == ObjectUpdateType.ENABLE
                ? "autoselection_enable_last_read"
                : "autoselection_disable_last_read";

        // SimpleDateFormat uses the JVM's default time zone, so reading and writing agree only
        // while that zone stays the same.
        String timestampValue = fromDateToString("yyyy-MM-dd HH:mm:ss.SSS", timestamp);

        MaterializedViewsMetadataEntity entity = m_mvMetadataDao.findByKey(key);

        if (entity == null)
        {
            entity = new MaterializedViewsMetadataEntity(key, timestampValue);
        }
        else
        {
            entity.setValue(timestampValue);
        }

        m_mvMetadataDao.saveAndFlush(entity);
    }

    /**
     * A new formatter is made per call because SimpleDateFormat is not safe to share between
     * threads. Parse failures are logged at debug level and return null.
     */
    private Date getDateFromMetadata(String formatString, MaterializedViewsMetadataEntity metadataEntity)
    {
        if (metadataEntity == null)
        {
            return null;
        }
        try
        {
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
        m_threadPoolForWarmingCache = null;

        try
        {
            int corePoolSize = 0;
            int maxPoolSize = 100;
            long KeepAliveTime = 600;

            // Zero core threads with a SynchronousQueue means tasks are never queued. Each task
            // gets a thread, up to 100, and idle threads exit after 600 seconds. A 101st
            // concurrent task is rejected by the default abort policy. The wrapper carries the
            // site context into the worker threads.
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

    /**
     * A max of zero or below empties the given collection in place and returns it. A max at or
     * above the size returns the input unchanged. Otherwise the views with the longest query times
     * are kept, in a PriorityQueue whose iteration order is not sorted.
     */
    public Collection<IMaterializedView> reduceNonPrioritizedViewWarmingCount(Collection<IMaterializedView> materializedViews)
    {
        final int max =
                m_app.getProperty("materializedViews.MaxNonPrioritizedQueriesToWarm", Integer.class).orElse(
                        IMaterializedViewService.NONPRIORITIZED_WARMED_QUERIES_DEFAULT_MAX);

        if (max <= 0)
        {
            materializedViews.clear();
            return materializedViews;
        }

        if (max >= materializedViews.size()) return materializedViews;

        // keeps the views with the longest query execution times
        PriorityQueue<IMaterializedView> heap = new PriorityQueue<>(Comparator.comparingDouble(IMaterializedView::getQueryExecutionTimeSeconds));
        int count = 0;

        for (IMaterializedView view : materializedViews)
        {
            heap.add(view);
            count += 1;

            // The heap is a min-heap on execution time, so polling drops the shortest. Example:
            // with max 2 and times 5, 1 and 8, the third add triggers a poll that removes 1,
            // leaving 5 and 8.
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

    /**
     * Workbooks are found by the connection's database name and filtered to enabled ones. Each
     * gets its views invalidated up to now and, unless the datasource was deleted, is materialized
     * again. Any Throwable is logged per workbook, so the loop always finishes.
     */
    @Override
    public void handlePublishedDatasourceChangeEvent(IAuthenticatedUser user, String dataConnectionDbName, int datasourceId,
                                                     MaterializedViewTriggerEvent triggerEvent )
    {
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

        // In prototype mode the adaptive service decides which workbooks are enabled; otherwise
        // the status table does.
        Collection<Integer> enabledWorkbookIds = findEnabledWorkbooksByIds(workbookIds, user.getSiteId());
        for(int workbookId : enabledWorkbookIds)
        {
            try
            {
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
        if (adaptiveDataAccelerationPrototype())
        {
            return m_adaptiveDataAccelerationService.findEnabledWorkbooksByIds(workbookIds, siteId);
        }
        return m_materializationStatusDao.findMaterializedObjectIdsByObjectIds(workbookIds, siteId);
    }

    private boolean runningInBackgrounder()
    {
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
     * Acts only in the backgrounder process. Failures are logged so that constructor startup
     * continues.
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
     * Throws rather than returning false: first when the object is not enabled, then, for
     * workbooks, when they use embedded extracts only.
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

    /**
     * Scheduling is supported only for workbooks and only with the prototype flag off.
     */
    public boolean isSchedulingMaterializedViewsSupported(IAuthenticatedUser user, final ITask.TargetType targetType)
    {
        return !adaptiveDataAccelerationPrototype() && targetType == ITask.TargetType.Workbook;
    }


    /**
     * Only hourly schedules are checked: at least the minimum interval and at most the data
     * refresh setting. Example: with a minimum of 15 and refresh of 60, 10 and 90 throw while 30
     * passes.
     */
    public void validateScheduleAttributesAndEnforceConstraints(ScheduleAttributes scheduleAttributes) {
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
            final int vizqlDataRefreshMinutes = m_app.getInt("vizqlserver.data_refresh");
            if (intervalMinutes > vizqlDataRefreshMinutes) {
                throw new MaterializedViewException(MaterializedViewErrorCode.SCHEDULE_INTERVAL_LARGER_THAN_DATA_REFRESH_RATE,
                        String.format("tableau-materialized-views: schedule interval of %s minutes is larger than vizql server data_refresh of %s minutes",
                                intervalMinutes, vizqlDataRefreshMinutes));
            }
        }
    }

    /**
     * The effective refresh is the smaller of the cache timeout and the parsed string; an
     * unparseable string leaves the timeout. Example: timeout 720 and "60" give 60, so an hourly
     * 30 returns false while a daily schedule returns true. The first value is a greater-or-equal
     * test.
     */
    public ImmutablePair<Boolean, Integer> scheduleIntervalGreaterThanVizqlDataRefresh(ISchedule schedule,
                                                                                     String dataRefreshString) {
        final int eqcTtl = m_app.getInt("native_api.default_cache_timeout_minutes");
        int vizqlDataRefreshMinutes = eqcTtl;
        try {
            vizqlDataRefreshMinutes = Math.min(vizqlDataRefreshMinutes, Integer.parseInt(dataRefreshString));
        } catch (Exception e) {
            vizqlDataRefreshMinutes = eqcTtl;
        }
        final boolean isHourly = IScheduleRecurrence.ScheduleType.HOURLY == schedule.getScheduleType();
        boolean isGreater;
        if (isHourly) {
            Integer intervalMinutes = schedule.getRecurrenceMinuteInterval();
            // A missing or zero interval is set equal to the refresh, which makes the result true.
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

    /**
     * True only for the "DataAcceleration" type name, compared without case, when the numeric
     * priority is below the materialize views job's default.
     */
    public boolean violatesMaterializeViewSchedulePriority(String scheduleTypeName, int priority) {
        return "DataAcceleration".equalsIgnoreCase(scheduleTypeName) && priority < MATERIALIZED_VIEW_SCHEDULE_PRIORITY;
    }

    /**
     * throwException is unboxed when a check fails, so it must not be null. A passing object is
     * queued with the current time as its change time.
     */
    @Override
    public void materializeObjectOnBackgrounder(IAuthenticatedUser user,
                                                int objectId,
                                                IMaterializedViewService.MaterializedViewTriggerEvent trigger,
                                                Boolean throwException) {
        if (!shouldSubmitMaterializationJob(user, objectId, trigger, throwException)) {
            return;
        }
        final Date changeTimestamp = new Date();
        S_LOGGER.debug("tableau-materialized-views: materialize views called for objectId {} triggered by changeTime of {} with trigger {}",
                objectId,
                changeTimestamp,
                trigger.name());
        queueMaterializeViewsJob(objectId, user, changeTimestamp, trigger);
    }

    /**
     * Enablement is checked before the site lookup; each failure is logged and either thrown or
     * reported as false.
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
     * Enables without materializing now. Returns true unless the workbook uses embedded extracts
     * only.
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
     * Null, empty or a non-positive length returns an empty list. The sublist count uses ceiling
     * division, and each sublist is copied. Example: 2,500 ids with length 1000 give lists of
     * 1000, 1000 and 500.
     */
    private static <T> List<List<T>> splitList(List<T> list, int subListLength) {
        final List<List<T>> result = new ArrayList<>();
        if (list == null || list.size() == 0 || subListLength <= 0) {
            return result;
        }
        final int originalListSize = list.size();
        final int subListCount = (originalListSize + subListLength - 1) / subListLength;
        for (int subListIndex = 0; subListIndex < subListCount; subListIndex++) {
            final int startIndex = subListIndex * subListLength;
            final int endIndex = Math.min(list.size(), startIndex + subListLength);
            result.add(new ArrayList<>(list.subList(startIndex, endIndex)));
        }
        return result;
    }

    public Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> getStatusOfEnabledObjects(int siteId,
                                                                                                                                  List<Integer> objectIds) {
        final Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> result = new HashMap<>();
        try {
            // query in batches to keep the id list of each query bounded
            final List<List<Integer>> batches = splitList(objectIds, 1000);
            for (List<Integer> batch : batches) {
                final Collection<MaterializedViewsObjectStatusEntity> statuses =
                        m_materializationStatusDao.findStatusOfEnabledObjects(siteId, batch);
                // A later row for the same object id replaces the earlier one.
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

    /**
     * Null or negative site ids throw IllegalArgumentException; 0 is accepted.
     */
    public Collection<DataAccelerationComparisonTuple> getAccelerationReport(Integer siteId) {
        if (siteId != null && siteId >= 0) {
            return m_materializedViewsReporter.getAccelerationBenefits(siteId);
        }
        throw new IllegalArgumentException(String.format("Invalid site id value given %s",
                siteId == null ? "NULL" : siteId.toString()));
    }

    /**
     * An empty or null list returns an empty list without calling the reporter.
     */
    public Collection<DataAccelerationComparisonTuple> getAccelerationBenefitsForViews(List<Integer> viewIds) {
        if (CollectionUtils.isEmpty(viewIds)) {
            return new ArrayList<>();
        }
        return m_materializedViewsReporter.getAccelerationBenefitsForViews(viewIds);
    }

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

    /**
     * The raw sheet stats string stored by storeSheetStats is parsed by
     * MaterializedViewAdapterUtil.
     */
    public Collection<ViewAccelerationStatus> getViewAccelerationStatuses(int workbookId) {
        final String xmlString = m_materializationStatusDao.getSheetStats(workbookId);
        return MaterializedViewAdapterUtil.getViewAccelerationStatuses(xmlString);
    }

    /**
     * Connections are deduplicated by connection id; the last view with a given id supplies the
     * object. The order of the values is unspecified.
     */
    @Override
    public Collection<IMaterializedViewConnection> getMaterializedViewConnections(
            int siteId,
            int workbookId,
            String workbookRevision) {

        final List<MaterializedViewEntity> mvEntities = m_mvDao.getMaterializedViews(workbookId,
                workbookRevision);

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

        // Does nothing unless extract encryption support is on and the object passes the
        // enablement and site-active checks, which never throw here.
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
        // Stops the shared scheduler, so neither the Bloom loader nor the web-authoring flush runs
        // again.
        m_taskScheduledBuilder.shutdown();
    }

    /**
     * Runs outside any single site, since directory rows from every site are deleted.
     */
    @Override
    public int deleteSosIdsOlderThan(Date latest) {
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

    /**
     * Shown only when the UI flag is on and the caller may change settings under the given site
     * mode.
     */
    public boolean showAcceleration(final IAuthenticatedUser user, final int siteId, final short siteDefaultMode, final int workbookOwnerId) {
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

    /**
     * Views are listed as the site's service process user. Disabled sheets are left out, and the
     * result is keyed by sheet name, so two views with one name keep only one entry.
     * Collectors.toMap throws IllegalStateException if two views share an id.
     */
    public Map<String, String> findAccelerationStateForEnabledViewsOfWorkbook(int workbookId, int siteId) {
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final Set<IView> views = m_workbookService.getViewsForWorkbook(user, workbookId);
        final Map<Integer, String> viewIdToSheetNameMap = new HashMap<>();
        viewIdToSheetNameMap.putAll(views.stream().collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName)));
        final Map<String, String> accelerationStatesMap = new HashMap<>();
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

    /**
     * Only the first row is used; element 0 is the acceleration time and element 1 the refresh
     * time. No rows gives a pair of nulls.
     */
    public ImmutablePair<Date, Date> getTimestampsForAccelerationAndRefresh(IAuthenticatedUser user,
                                                                            int viewId) {
        final List<Object[]> result = m_mvSheetStatusDao.getTimestampsForAccelerationAndRefresh(user.getUserId(),
                user.getSiteId(), viewId);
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
     * Failures are logged and not rethrown, so a session can start without mapped paths.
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
     * Every materialized view resource of the workbook is added as a hyper database item. With no
     * entries, buildIfNotEmpty yields an empty Optional and nothing is mapped.
     */
    private Optional<ExtractLocator> getMaterializedViewsForContent(int contentId) {
        final ExtractLocator.Builder builder = ExtractLocator.builder();
        m_resourceUsageService.getEntriesByResourceType(ResourceHolderType.Workbook, contentId, ResourceType.MaterializedView)
                .forEach((holderEntry) ->
                        builder.add(ExtractStorageItemType.HYPER_DATABASE, holderEntry.getResourceName()));

        return builder.buildIfNotEmpty();
    }

  @Transactional
  @Override
  public void allowOrDisAllowMaterializedViewsForObject(IAuthenticatedUser user, int objectId, Set viewIds, boolean allowAcceleration){
    // Any site admin or system admin passes this check; the enable or disable path then checks
    // authority for the workbook's own site.
    if (!(user.isSiteAdmin() || user.isSystemAdmin())) {
      throw new PermissionDeniedException(
        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
        "tableau-materialized-views: only a server or site admin can allow or disallow data acceleration for views.");
    }

    // Allowing sets sheets to Enabled without materializing now; disallowing uses the
    // AdminDisallowed state.
    if (allowAcceleration) {
      enableMaterializedViewsForObject(user, objectId, false, viewIds, MaterializedViewStateForResource.Enabled);
    }
    else {
      disableMaterializedViewsForObject(user, objectId, viewIds, MaterializedViewStateForResource.AdminDisallowed);
    }
  }

    public Collection<MaterializedViewsJobStats> getMaterializedViewsJobStats(int siteId, Collection<Integer> viewIds,
        Date earliest
    )
    {
        return m_adaptiveDataAccelerationService.getAccelerationJobStats(siteId, viewIds, earliest);
    }

    public boolean dataFreshnessPolicySupported(IAuthenticatedUser user, int viewId)
    {
        IView view = m_workbookService.getView(user, viewId);
        return m_adaptiveDataAccelerationService.dataFreshnessPolicySupported(view.getSiteId(), view.getWorkbookId());
    }

    public MaterializedViewsSiteSettings updateSiteAdminAccelerationSettings(int siteId,
        MaterializedViewsSiteSettings newSiteSettings
    )
    {
        MaterializedViewsSiteSettings updatedSettings = updateViewsLimitSiteSettings(siteId, newSiteSettings);
        S_LOGGER.info(
            "tableau-materialized-views: updated site setting to limit_enabled: {}, sheet_limit: {}, for siteId {}",
            updatedSettings.getViewsLimitPerSiteForAccelerationEnabled(),
            updatedSettings.getViewsLimitPerSiteForAcceleration(), siteId);
        return updatedSettings;
    }

  /**
   * Outside on-premises, the online default limit is returned and nothing is stored. On-premises,
   * -1 stands for "limit off". Example: enabled with 200 stores 200, disabled stores -1. An
   * unchanged value returns early without writing. A new row is persisted; an existing row is
   * changed in place.
   */
  @Transactional
  private MaterializedViewsSiteSettings updateViewsLimitSiteSettings(int siteId, MaterializedViewsSiteSettings materializedViewsSiteSettings) {

    if (!isOnPrem()){
      //  use default views Limit for views acceleration limiting on Tableau Online
      return formViewsLimitDataResponseHelper(m_app.getInt("materializedViews.DefaultTableauOnlineViewsLimitPerSite"));
    }

    verifyViewsLimitAccelerationSiteSettings(siteId, materializedViewsSiteSettings);

    int viewsLimitPerSiteForAcceleration = -1;
    if (materializedViewsSiteSettings.getViewsLimitPerSiteForAccelerationEnabled()){
      viewsLimitPerSiteForAcceleration = materializedViewsSiteSettings.getViewsLimitPerSiteForAcceleration();
    }
    MaterializedViewsSiteResourceLimitEntity materializedViewsSiteResourceLimitEntity = m_materializedViewsSiteResourceLimitDao.findBySiteId(siteId);
    boolean isNewRecord = false;
    //create a new sitelimit entry if it doesn't exist in the table
    if (materializedViewsSiteResourceLimitEntity == null){
      materializedViewsSiteResourceLimitEntity = new MaterializedViewsSiteResourceLimitEntity();
      materializedViewsSiteResourceLimitEntity.setSiteId(siteId);
      isNewRecord = true;
    }
    else if (materializedViewsSiteResourceLimitEntity.getViewsLimit() == viewsLimitPerSiteForAcceleration) {
      // return early if site limit value is not getting changed and not going to saved in table
      return formViewsLimitDataResponseHelper(viewsLimitPerSiteForAcceleration);
    }
    materializedViewsSiteResourceLimitEntity.setViewsLimit(viewsLimitPerSiteForAcceleration);
    materializedViewsSiteResourceLimitEntity.setUpdatedAt(new Date());

    // persist the value if it is a new record
    if (isNewRecord){
      m_materializedViewsSiteResourceLimitDao.persist(materializedViewsSiteResourceLimitEntity);
    }

    return formViewsLimitDataResponseHelper(viewsLimitPerSiteForAcceleration);
  }

    /**
     * Null settings or a null flag throw. A false flag skips the other checks. A null limit
     * throws, as does a limit below the current count of enabled sheets. Example: with 50 enabled
     * sheets, a limit of 40 throws.
     */
    private void verifyViewsLimitAccelerationSiteSettings(int siteId,
        MaterializedViewsSiteSettings newSiteSettings
    )
    {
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
   * Outside on-premises the online default is used. On-premises a stored row overrides the
   * configured default.
   */
  @Override
  @Transactional
  public MaterializedViewsSiteSettings fetchViewsLimitSiteSettings(int siteId) {

    // use default views Limit for views acceleration limiting on online Tableau
    if (!isOnPrem()){
      return formViewsLimitDataResponseHelper(m_app.getInt("materializedViews.DefaultTableauOnlineViewsLimitPerSite"));
    }

    int defaultOnPremViewsLimit = m_app.getInt("materializedViews.DefaultTableauOnPremViewsLimitPerSite");

    final MaterializedViewsSiteResourceLimitEntity materializedViewsSiteResourceLimitEntity = m_materializedViewsSiteResourceLimitDao.findBySiteId(siteId);
    if (materializedViewsSiteResourceLimitEntity != null){
      defaultOnPremViewsLimit = materializedViewsSiteResourceLimitEntity.getViewsLimit();
    }
    return formViewsLimitDataResponseHelper(defaultOnPremViewsLimit);
  }

    /**
     * -1 reports the limit as off together with the on-premises default; any other value reports
     * it as on with that value.
     */
    private MaterializedViewsSiteSettings formViewsLimitDataResponseHelper(int limitPerSite)
    {
        if (limitPerSite == -1) {
            // No limit stored for the site: report the limit as disabled with the default on-prem limit
            return new MaterializedViewsSiteSettings(false,
                m_app.getInt("materializedViews.DefaultTableauOnPremViewsLimitPerSite"));
        }

        return new MaterializedViewsSiteSettings(true, limitPerSite);
    }

    /**
     * Uses the same two flags that loadConfigurations stores as saas and public enabled.
     */
    private boolean isOnPrem()
    {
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

    /**
     * The same count that verifyViewsLimitAccelerationSiteSettings compares a new limit against.
     */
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
}
