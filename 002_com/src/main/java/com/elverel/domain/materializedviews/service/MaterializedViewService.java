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

/**
 * Spring service that serves materialized queries and views for workbooks. It keeps in-memory site
 * and workbook bloom filters and runs background work on executors it creates in its constructor.
 */
@Service
public class MaterializedViewService implements IMaterializedViewService
{
   /**
    * 60 * 60 * 1000 = 3,600,000 ms.
    */
   public final static long MILLIS_IN_HOUR = 3600000L;
   public final static int  MINUTES_IN_DAY = 1440;
   public final static int ONE_K = 1024;
   /**
    * ONE_K * ONE_K is int arithmetic: 1,048,576 fits in an int. Widening to long happens on
    * assignment, and ONE_G is then computed in long as 1,073,741,824.
    */
   public final static long ONE_M = ONE_K * ONE_K;
   public final static long ONE_G = ONE_M * ONE_K;
   /**
    * 256 * 1,048,576 = 268,435,456 bytes.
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
    * 60 * 1000 = 60,000 ms.
    */
   private static final long  MILLIS_IN_MINUTE = 60000L;
   private static final int DEFAULT_JOB_SOS_ID_RETAIN_PERIOD_IN_HOUR = 48;
   private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewService.class);
   private static final double E_MINUS_SEVEN = 1E-7;
   private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
   // Maximum number of database operations that would execute in one transaction.
   private static final int MAX_DB_OPERATIONS_IN_ONE_TRANSACTION = 10_000;
   private long m_cacheSizeLowerBoundEstimate;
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
   private Date m_sitesBloomFilterLastReadAt;
   private Date m_workbooksBloomFilterLastReadAt;
   private AtomicReference<BloomFilter<Integer>>  m_sitesBloomFilter = new AtomicReference<>(null);
   private AtomicReference<BloomFilter<Integer>>  m_workbooksBloomFilter = new AtomicReference<>(null);
   private Map<Integer, MaterilaizedViewDelayedJobForWebAuthoringParams> m_delayedWebAuthoringJobParamsMap;
   private ReentrantLock m_webAuthoringJobsLock;
   // Telemetry reporter to emit service metric to telemetry service
   private final MaterializedViewTelemetryReporter m_telemetryReporter;

   @Autowired
   private IWorkbookService m_workbookService;
   private MaterializedViewsConfigurations m_materializedViewsConfigs;

   private ExecutorService m_threadPoolForWarmingCache;
   private IDatasourceService m_datasourceService;
   private boolean m_supportExtractsEncryption = false;
   private boolean m_workbookAccelerationUIEnabled = false;
   private boolean m_adaptiveDataAccelerationPrototype = false;

   /**
    * Sized for one expected insertion at a 1% false-positive rate.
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

   /**
    * Startup failures inside the try block are only logged, so the bean is still created. When
    * loadConfigurations() throws, the on-prem switch and all background threads after it are
    * skipped.
    */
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

      // Runs after m_registry, m_mvDao, m_mvConnDao, m_materializationJobSosMappingDao,
      // m_lockingService, m_app and m_materializationStatusDao are assigned. Every field assigned
      // below this call is still unset while it runs.
      computeAndStoreCacheSizeEstimates();

      m_siteService = siteService;
      m_jobManager = jobManager;
      m_bloomFilterDao = bfDao;
      m_mvMetadataDao = mvMetadataDao;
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
      // Each feature flag is false when the property is absent.
      m_supportExtractsEncryption = m_app.getProperty("features.MaterializeViewsForEncryptedExtracts", Boolean.class).orElse(false);
      m_workbookAccelerationUIEnabled = m_app.getProperty("features.WorkbookAccelerationUIEnabled", Boolean.class).orElse(false);
      m_adaptiveDataAccelerationPrototype = m_app.getProperty("features.AdaptiveDataAccelerationPrototype", Boolean.class).orElse(false);
      try
      {
         // Must run before the check below, which reads m_materializedViewsConfigs; that field is
         // null until this call returns.
         loadConfigurations();

         if (!m_materializedViewsConfigs.isRunningOnlineOrPublic())
         {
            disableAutoSelectionWorkerOnPrem();
         }

         startWebAuthoringDelayQueuingThread();
         
         // When adaptiveDataAccelerationPrototype() is true, neither the bloom filter loader nor
         // the cache-warming pool is created here.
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
      }
   }

   /**
    * Keys read with getInt are required settings. The optional ones fall back: pod id and universe
    * to null (StringUtils.trim passes null through), saas and public to false, and the job SOS id
    * retain period to 48 hours.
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
      // When runningInVizqlServer() is false this method schedules nothing, so the filter
      // references are not filled from here.
      if (!runningInVizqlServer())
      {
         return;
      }
      // scheduleAtFixedRate throws IllegalArgumentException for a period of zero or less, which is
      // why a non-positive setting is replaced by 10 minutes.
      int intervalMinutes = m_app.getInt("materializedViews.BloomFilterBuildPeriod");
      if (intervalMinutes <= 0)
      {
         // This shouldn't happen, just to be defensive, use default.
         intervalMinutes = 10;
      }
      // First run starts immediately, then repeats every intervalMinutes. The executor has a
      // single thread, so runs never overlap. An exception escaping run() cancels all later runs.
      m_taskScheduledBuilder.scheduleAtFixedRate(new Runnable()
      {
         @Override
         public void run()
         {
            // Site filter is loaded before the workbook filter on every tick.
            loadBloomFilter(m_sitesBloomFilterLastReadAt, BloomFilterType.Site, m_sitesBloomFilter);
            loadBloomFilter(m_workbooksBloomFilterLastReadAt, BloomFilterType.Workbook, m_workbooksBloomFilter);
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
      // The enum ordinal, cast to short, is the stored type key. Reordering or inserting
      // BloomFilterType constants changes which row each type reads.
      MaterializedViewsBloomFiltersEntity bloomFilterEntity = m_bloomFilterDao.findByBloomFilterType((short)type.ordinal());
      // A missing row, timestamp or payload leaves the current in-memory filter untouched.
      if (bloomFilterEntity == null || bloomFilterEntity.getUpdateTimestamp() == null ||
            bloomFilterEntity.getSerializedBloomFilter() == null)
      {
         return;
      }
      if (lastReadTimestamp == null ||
            bloomFilterEntity.getUpdateTimestamp().after(lastReadTimestamp))
      {
         // Only load it into memory when there is a change (because first time read, or updated)
         byte[] serializedBloomFilter = bloomFilterEntity.getSerializedBloomFilter();
         // Readers see either the previous filter or the new one, never a partly built one.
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
      // Callers get an empty list, never null, when nothing is found.
      List<IMaterializedQuery> materializedQueries = new LinkedList<IMaterializedQuery>();
      if (materializedViewEntities.isEmpty())
      {
         return materializedQueries;
      }
      //All materialized views of one object has same query directory sos id
      String queryDirectorySosId =
         materializedViewEntities.get(0).getMaterializedQueryDirectorySosId();
      // Every query directory id is resolved in the "materializedquery" SOS area.
      IAccess materializedQueryAccess =
         MaterializedViewSosUtil.getSosAccess(m_registry, "materializedquery");
      File materializedQueryDirectory = MaterializedViewSosUtil.getSosFolder(materializedQueryAccess, queryDirectorySosId);
      if (materializedQueryDirectory == null)
      {
         // A directory that cannot be resolved yields an empty list even when entities exist.
         return materializedQueries;
      }
      String querySosDirectoryAbsolutePath = materializedQueryDirectory.getAbsolutePath();
      // Create a MaterializedQuery for each materialized view entity
      for (MaterializedViewEntity viewEntity : materializedViewEntities)
      {
         // No sheet bitmap is passed here (null), unlike the per-sheet view path.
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
      return getMaterializedViewsInternal(user, objectId, objectRevision, sheetIndex);
   }

   public List<IMaterializedView> getMaterializedViews(IAuthenticatedUser user, int objectId, String objectRevision)
   {
      // Integer.MAX_VALUE is the sentinel for every sheet of the object. Callers of the sheet
      // overload that pass it get the same result.
      return getMaterializedViewsInternal(user, objectId, objectRevision, Integer.MAX_VALUE);
   }

   private List<IMaterializedView> getMaterializedViewsInternal(
      IAuthenticatedUser user,
      int objectId,
      String objectRevision,
      int sheetIndex)
   {
      // Returns null, not an empty list, for a missing user or a sheet index below 1. Callers must
      // handle both null and empty results.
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
      for (MaterializedViewEntity mvEntity : materializedViewEntities)
      {
         // BitSet.valueOf reads bytes little-endian: bit n is bit n % 8 of byte n / 8. For
         // example, bitmap bytes {0x08} set only bit 3, so only sheet 3 matches. Sheet indexes
         // start at 1, so bit 0 is never tested for a specific sheet.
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

         // The view is built for the user's site id, with the encryption service passed along.
         IMaterializedView materializedView = MaterializedViewAdapterUtil.createMaterializedViewObjectFromEntity(
               user.getSiteId(),
               mvEntity,
               materializedQuery,
               m_materializedViewsEncryptionService);
         materializedViews.add(materializedView);
      }
      return materializedViews;
   }

}
