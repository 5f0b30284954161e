package com.elverel.domain.materializedviews.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.caching.ExternalCacheManagerService;
import com.elverel.domain.caching.ICacheService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.materializedviews.ICapturedLogicalQuery;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsMetadataDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsQueryStoreDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsMetadataEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsQueryStoreEntity;
import com.elverel.domain.materializedviews.util.MaterializedViewAdapterUtil;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.FileWriter;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service to handle saving logical queries to files; and saving logical queries to database as
 * persisted entities.
 */
@Component
public class MaterializedViewsQueryStoreService {

  private static final String QUERY_STORE_JOB_FAST_MODE_TESTING = "query_store_job.fast_mode_testing";
  private static final int BATCH_SIZE = 50;
  private static final int MAX_NUM_QUERIES_TO_PERSIST = 500;

  private final IMaterializedViewsQueryStoreDao m_materializedQueryStoreDao;
  private final IMaterializedViewsMetadataDao m_materializedViewsMetadataDao;
  private final IWorkbookService m_workbookService;
  private final ISiteService m_siteService;
  private final IAppConfig m_appConfig;
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
  private final Logger m_logger =
      LoggerFactory.getLogger(MaterializedViewsQueryStoreService.class);
  @Autowired(required = false)
  private ExternalCacheManagerService m_externalCacheManagerService;
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd:HH::mm");
  private static final String SHEET_NAMES = "SHEET_NAMES";
  private static final String QUERY_TYPE = "QUERY_TYPE";

  /** Spring constructor wired with IoC */
  @Autowired
  public MaterializedViewsQueryStoreService(
      IMaterializedViewsQueryStoreDao materializedQueryStoreDao,
      IWorkbookService workbookService,
      ISiteService siteService,
      IMaterializedViewsMetadataDao materializedViewsMetadataDao,
      IAppConfig appConfig, ICrossSiteQueryHandler crossSiteQueryHandler) {
    m_materializedQueryStoreDao = materializedQueryStoreDao;
    m_workbookService = workbookService;
    m_siteService = siteService;
    m_materializedViewsMetadataDao = materializedViewsMetadataDao;
    m_appConfig = appConfig;
    m_crossSiteQueryHandler = crossSiteQueryHandler;
  }

  /** Delete all the captured logical queries since the given date. */
  public int deleteQueriesSince(Date earliest) {
    return m_materializedQueryStoreDao.deleteQueriesSince(earliest);
  }

  /**
   * Get the captured logical queries for a specific workbook since the given date.
   */
  public List<ICapturedLogicalQuery> getCapturedLogicalQueries(String workbookLuid, Date earliest) {
    List<MaterializedViewsQueryStoreEntity> entities =
        m_materializedQueryStoreDao.getByWorkbookLuid(workbookLuid, earliest);
    List<ICapturedLogicalQuery> logicalQueries = Lists.newArrayList();
    entities.forEach(
        entity -> logicalQueries.add(MaterializedViewAdapterUtil
            .createCapturedLogicalQueryFromEntity(entity)));
    return logicalQueries;
  }


  /**
   * Collect the inbound logical queries (since the given date) that were recorded in database
   * and then save the logical queries to the specified destination path in the format of '*.mq'.
   *
   * @param destPath         the destination folder path that the query files will be saved to
   * @return the number of queries saved
   */
  public int collectCapturedLogicalQueries(IAuthenticatedUser user, String workbookLuid,
      Date earliest, Path destPath) {

    if (!destPath.toFile().isDirectory()) {
      return 0;
    }

    List<ICapturedLogicalQuery> logicalQueries = getCapturedLogicalQueries(workbookLuid, earliest);
    if (CollectionUtils.isEmpty(logicalQueries)) {
      return 0;
    }

    IWorkbook workbook = m_workbookService.getWorkbookByLuid(user, workbookLuid);
    SortedSet<IView> views =
        m_workbookService.getViewsForWorkbook(user, workbook.getId());
    if (CollectionUtils.isEmpty(views)) {
      return 0;
    }


    Map<String, String> viewLuidToName = Maps.newHashMap();
    views.forEach(
        view -> viewLuidToName.put(view.getLuid(), view.getName())
    );

    Set<String> savedLogicalQueries = Sets.newHashSet();
    int count = 0;
    for (ICapturedLogicalQuery logicalQuery : logicalQueries) {
      String fileName = String.format("query_%d.mq", count);
      String uniqueKey = logicalQuery.getUniqueKey();
      if (!savedLogicalQueries.contains(uniqueKey) && saveLogicalQuery(logicalQuery,
          destPath.resolve(fileName), viewLuidToName)) {
        savedLogicalQueries.add(uniqueKey);
        ++count;
      }
    }

    m_logger.info("tableau-materialized-views: saved {} logical queries to {}.", count,
        destPath.toString());
    return count;
  }

  /**
   * Save the logical query to the destination path.
   */
  private boolean saveLogicalQuery(ICapturedLogicalQuery logicalQuery, Path fileAbsolutePath,
      Map<String, String> viewLuidToName) {

    Set<String> sheetLuids = logicalQuery.getSheetLuids();
    if (CollectionUtils.isEmpty(sheetLuids)) {
      return false;
    }

    List<String> sheetNames = Lists.newArrayList();
    sheetLuids.forEach(
        (sheetLuid) -> {
          sheetNames.add(viewLuidToName.get(sheetLuid));
        }
    );

    if (CollectionUtils.isEmpty(sheetNames)) {
      return false;
    }
    JSONObject jsonObject = new JSONObject();
    jsonObject.put(LogicalQueryFields.LOGICAL_QUERY_XML.stringValue(), logicalQuery.getLogicalQueryXml());
    jsonObject.put(LogicalQueryFields.METADATA.stringValue(), logicalQuery.getMetadata());
    jsonObject.put(LogicalQueryFields.CONNECTION_INFO.stringValue(),
        logicalQuery.getConnectionInfoString());
    jsonObject.put(SHEET_NAMES, sheetNames);
    jsonObject.put(QUERY_TYPE, logicalQuery.getBootstrapQueryCount() > 0 ?
        QueryType.Bootstrap.value() : QueryType.Unknown.value());
    try (FileWriter fileWriter = new FileWriter(fileAbsolutePath.toFile())) {
      jsonObject.write(fileWriter);
      return true;
    } catch (Exception ex) {
      m_logger.error("tableau-materialized-views: unable to save query file.", ex);
      return false;
    }
  }

  /**
   * Get and delete from Redis the captured logical queries; then persist them per one-minute
   * bucket.
   *
   * The caching service cannot look up keys by pattern, so a set of query keys is kept per
   * one-minute bucket. Buckets are walked from the saved progress up to one hour before now
   * (truncated to the minute), stopping early once the persisted count reaches the limit.
   *
   * In fast mode (for tests), walking starts one hour before now and ends one hour after now,
   * the limit is not applied and the progress is not saved.
   *
   * @return the number of queries persisted.
   */
  public int persistCapturedQueries() {

    if (m_externalCacheManagerService == null) {
      m_logger.error("tableau-materialized-views: external cache service not supported");
      return 0;
    }

    // Don't persist data into DB when the feature is turned off.
    if (!m_appConfig.getProperty("features.AdaptiveDataAccelerationPrototype",
          Boolean.class).orElse(false)) {
      return 0;
    }

    ICacheService<String, byte[]> cacheService = m_externalCacheManagerService.getCacheService();

    Date now = new Date();
    Date lastBucketToPersist = getLastBucketToPersist(now);
    Date nextBucketToPersist = getNextBucketToPersist(now);

    int count = 0;
    while (!exceededLimit(count) && !lastBucketToPersist.before(nextBucketToPersist)) {
      count += persistCapturedQueries(cacheService, nextBucketToPersist);
      // Advance to the next one-minute bucket.
      nextBucketToPersist = DateUtils.addMinutes(nextBucketToPersist, 1);
    }

    saveBucketToPersist(nextBucketToPersist);
    return count;
  }

  private boolean exceededLimit(int count) {
    if (isInFastMode()) {
      return false;
    }

    if (count >= MAX_NUM_QUERIES_TO_PERSIST) {
      m_logger.info("tableau-materialized-views: persisted {} queries, reaching/exceeding {} "
          + "limit.", count, MAX_NUM_QUERIES_TO_PERSIST);
      return true;
    }

    return false;
  }

  /**
   * Get the last bucket that needs to persist.
   */
  private Date getLastBucketToPersist(Date now) {
    return DateUtils.addHours(DateUtils.truncate(now, Calendar.MINUTE), isInFastMode() ? 1 : -1);
  }

  /**
   * Save the persisting progress.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private void saveBucketToPersist(Date bucketToPersist) {
    if (isInFastMode()) {
      return;
    }
    MaterializedViewsMetadataEntity entity =
        m_materializedViewsMetadataDao.findByKey(
            "query_store_persisting_progress");
    if (entity == null) {
      m_materializedViewsMetadataDao.persist(
        new MaterializedViewsMetadataEntity(
            "query_store_persisting_progress",
            DATE_FORMAT.format(bucketToPersist)
        )
      );
      return;
    }

    entity.setValue(DATE_FORMAT.format(bucketToPersist));
  }

  /**
   * Get the next bucket to persist from the saved progress; an hour ago if no progress is saved
   * or in fast mode.
   */
  private Date getNextBucketToPersist(Date now) {
    Date anHourAgo =
        DateUtils.addHours(DateUtils.truncate(now, Calendar.MINUTE), -1);
    if (isInFastMode()) { // unit-test in-fast mode
      return anHourAgo;
    }

    MaterializedViewsMetadataEntity entity =
        m_materializedViewsMetadataDao.findByKey(
          "query_store_persisting_progress");

    try {
      return entity == null ? anHourAgo : DATE_FORMAT.parse(entity.getValue());
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Persist the captured queries (if any) in one minute.
   *
   * @param cacheService  the cache service
   * @param bucketToPersist   the minute bucket that will be persisted
   * @return  number of persisted entities for the minute bucket
   */
  private int persistCapturedQueries(ICacheService<String, byte[]> cacheService,
      Date bucketToPersist) {
    try {
      ImmutablePair<String, Set<byte[]>> logicalQueryKeys =
          loadLogicalQueryKeys(cacheService, bucketToPersist);

      if (CollectionUtils.isEmpty(logicalQueryKeys.right)) {
        return 0;
      }

      ArrayList<MaterializedViewsQueryStoreEntity> entities = Lists.newArrayList();
      Map<String, Integer> siteLuidToId = Maps.newHashMap();
      for (byte[] logicalQueryKeyInBytes : logicalQueryKeys.right) {
        MaterializedViewsQueryStoreEntity entity =
            findLogicalQueryEntity(
                logicalQueryKeyInBytes,
                cacheService,
                DateUtils.truncate(bucketToPersist, Calendar.HOUR_OF_DAY));

        if (entity != null && fillSiteId(entity, siteLuidToId) ) {
          entities.add(entity);
        }
      }

      // persist entities in batches, one transaction each
      int count = persistInBatches(entities);

      // remove the defunct query data regarding these entities;
      // do it after the transaction
      removeFromRedis(cacheService, logicalQueryKeys);
      return count;
    } catch (Exception ex) {
      m_logger.error("tableau-materialized-views: unable to persist queries for {}.",
          DATE_FORMAT.format(bucketToPersist), ex);
      throw ex;
    }
  }

  private void removeFromRedis(ICacheService<String, byte[]> cacheService,
    ImmutablePair<String, Set<byte[]>> logicalQueryKeys) {
    for (byte[] each : logicalQueryKeys.right) {
      String logicalQueryKey = new String(each);
      String sheetLuidsKey = String.format("%s%s", logicalQueryKey,
        MaterializedQueryStoreKey.SHEET_LUIDS_KEY_POSTFIX.value());
      String userLuidsKey = String.format("%s%s", logicalQueryKey,
        MaterializedQueryStoreKey.USER_LUIDS_KEY_POSTFIX.value());

      dropFromRedisWithoutException(cacheService, userLuidsKey);
      dropFromRedisWithoutException(cacheService, sheetLuidsKey);
      dropFromRedisWithoutException(cacheService, logicalQueryKey);
    }

    // Remove the logical query set data (the left of the pair is the set's whole key)
    dropFromRedisWithoutException(cacheService, logicalQueryKeys.left);
  }

  private void dropFromRedisWithoutException(
    ICacheService<String, byte[]> cacheService, String key) {
    try {
      cacheService.drop(key);
    }catch (Exception ex) {
      m_logger.info("tableau-materialized-views: unable to drop data from Redis");
    }
  }

  /**
   * @return  true in fast mode.
   */
  private boolean isInFastMode() {
    return  m_appConfig.getProperty(QUERY_STORE_JOB_FAST_MODE_TESTING, Boolean.class).orElse(false);
  }

  private boolean fillSiteId(MaterializedViewsQueryStoreEntity entity,
    Map<String, Integer> siteLuidToId) {
    String siteLuid = entity.getSiteLuid();
    Integer siteId = siteLuidToId.get(siteLuid);
    if (siteId != null) {
      entity.setSiteId(siteId);
      return true;
    }

    try {
      ISite site = m_siteService.getSiteByLuid(siteLuid);
      siteId = site.getId();
      entity.setSiteId(site.getId());
      siteLuidToId.put(siteLuid, siteId);
      return true;
    } catch (NotFoundException ex) {
      // Skip entities whose site doesn't exist.
      return false;
    }
  }

  /**
   * Get entity keys to the captured logical queries for a specific time bucket.
   */
  private ImmutablePair<String, Set<byte[]>> loadLogicalQueryKeys(
      ICacheService<String, byte[]> cacheService,
      Date bucketToPersist) {
    String logicalQuerySet = String.format("%s%s",
        MaterializedQueryStoreKey.LOGICAL_QUERY_KEY_SET.value(), getBucketName(bucketToPersist));
    Set<byte[]> logicalQueryKeys = cacheService.loadSet(logicalQuerySet);
    return ImmutablePair.of(logicalQuerySet, logicalQueryKeys);
  }

  /**
   * Persist entities in batches.
   */
  private int persistInBatches(ArrayList<MaterializedViewsQueryStoreEntity> entities) {
    int numOfBatches = entities.size() / BATCH_SIZE + 1;
    int count = 0;
    for (int batch = 0; batch < numOfBatches; ++batch) {
      try {
        int start = batch * BATCH_SIZE;
        count += persistInTransaction(entities, start, start + BATCH_SIZE);
      } catch (Exception ex) {
        m_logger.error("tableau-materialized-views: unable to batch persist queries.", ex);
        throw ex;
      }
    }

    return count;
  }

  /**
   * Persist one batch of entities in one transaction.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private int persistInTransaction(List<MaterializedViewsQueryStoreEntity> entities,
                                   int start, int end) {
    int count = 0;
    Set<String> hashes = Sets.newHashSet();
    entities.forEach((entity) -> hashes.add(entity.getHashIndex()));

    Map<String, MaterializedViewsQueryStoreEntity> entitiesInDB =
        m_crossSiteQueryHandler.makeCrossSiteQuery("Getting captured logical queries from multiple sites", () ->
            m_materializedQueryStoreDao.findByHashIndices(hashes)
    );

    for (int i = start; i < Math.min(end, entities.size()); ++i) {
      try {
        MaterializedViewsQueryStoreEntity entityToPersist = entities.get(i);
        MaterializedViewsQueryStoreEntity entityInDB = entitiesInDB.get(
            entityToPersist.getHashIndex());

        if (entityInDB == null) {
          m_materializedQueryStoreDao.persist(entities.get(i));
        } else {
          updateEntityDBStats(entityInDB, entityToPersist);
        }
        ++count;
      } catch (Exception ex) {
        m_logger.error("tableau-materialized-views: unable to persist one query, Ex: {}", ex);
        throw ex;
      }
    }

    return count;
  }

  /**
   * Update an existing entity in DB with the incoming entity.
   */
  private void updateEntityDBStats(MaterializedViewsQueryStoreEntity entityInDB,
      MaterializedViewsQueryStoreEntity entityToPersist) {
    entityInDB.setBootstrapQueryCount(entityInDB.getBootstrapQueryCount()
        + entityToPersist.getBootstrapQueryCount());
    entityInDB.setCacheHitCount(entityInDB.getCacheHitCount()
        + entityToPersist.getCacheHitCount());
    entityInDB.setCount(entityInDB.getCount()
        + entityToPersist.getCount());
    entityInDB.setSumElapsedInSec(entityInDB.getSumElapsedInSec()
        + entityToPersist.getSumElapsedInSec());
    entityInDB.setSumPrebufferedBytes(entityInDB.getSumPrebufferedBytes()
        + entityToPersist.getSumPrebufferedBytes());

    entityInDB.setSheetLuids(mergeSingleLineCSV(entityInDB.getSheetLuids(),
      entityToPersist.getSheetLuids()));
    entityInDB.setUserLuids(mergeSingleLineCSV(entityInDB.getUserLuids(),
      entityToPersist.getUserLuids()));
  }

  private static String mergeSingleLineCSV(String csvStr1, String csvStr2) {
    Set<String> values1 = MaterializedViewAdapterUtil.splitString(csvStr1, ",");
    Set<String> values2 = MaterializedViewAdapterUtil.splitString(csvStr2, ",");
    return String.join(",", Sets.union(values1, values2));
  }


  /**
   * Get name of the time bucket to which the given date belongs.
   */
  private static String getBucketName(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return String
        .format("[%d | %d | %d]", calendar.get(Calendar.DAY_OF_YEAR),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE));
  }

  /**
   * Find the entity for a specific logical query.
   *
   * @param logicalQueryKeyInBytes     the key to the logical query
   * @param cacheService               the cache service
   * @param savedAt                    the datetime when the entity is saved to database
   * @return the entity or null if fails to find one
   */
  private MaterializedViewsQueryStoreEntity findLogicalQueryEntity(
      byte[] logicalQueryKeyInBytes, ICacheService<String, byte[]> cacheService, Date savedAt) {

    String logicalQueryKey = new String(logicalQueryKeyInBytes);
    Map<byte[], byte[]> queryAndStats = cacheService.loadMap(logicalQueryKey);
    if (MapUtils.isEmpty(queryAndStats)) {
      return null;
    }

    String sheetLuidsKey = String.format("%s%s",
        logicalQueryKey, MaterializedQueryStoreKey.SHEET_LUIDS_KEY_POSTFIX.value());
    String userLuidsKey = String.format("%s%s",
        logicalQueryKey, MaterializedQueryStoreKey.USER_LUIDS_KEY_POSTFIX.value());
    Set<byte[]> sheetLuidSet = cacheService.loadSet(sheetLuidsKey);
    Set<byte[]> userLuidSet = cacheService.loadSet(userLuidsKey);

    return buildMaterializedQueryStoreEntity(savedAt, queryAndStats, sheetLuidSet, userLuidSet);
  }

  /**
   * Assemble the materialized query entity.
   */
  private MaterializedViewsQueryStoreEntity buildMaterializedQueryStoreEntity(Date savedAt,
      Map<byte[], byte[]> queryAndStats, Set<byte[]> sheetLuidSet, Set<byte[]> userLuidSet) {
    if (CollectionUtils.isEmpty(sheetLuidSet)) {
      return null;
    }

    if (missingQueryInfo(queryAndStats)) {
      return null;
    }

    MaterializedViewsQueryStoreEntity entity = new MaterializedViewsQueryStoreEntity();
    entity.setBootstrapQueryCount(toInt(
        queryAndStats.get(LogicalQueryFields.BOOTSTRAP_QUERY_COUNT.byteValue())));
    entity.setCount(toInt(queryAndStats.get(LogicalQueryFields.QUERY_COUNT.byteValue())));
    entity.setCacheHitCount(toInt(
        queryAndStats.get(LogicalQueryFields.CACHE_HIT_COUNT.byteValue())));
    entity.setLogicalQueryXml(toString(
        queryAndStats.get(LogicalQueryFields.LOGICAL_QUERY_XML.byteValue())));
    entity.setWorkbookLuid(toString(
        queryAndStats.get(LogicalQueryFields.WORKBOOK_LUID.byteValue())));
    entity.setMetadata(toString(
        queryAndStats.get(LogicalQueryFields.METADATA.byteValue())));
    entity.setConnectionInfo(toString(
        queryAndStats.get(LogicalQueryFields.CONNECTION_INFO.byteValue())));
    entity.setSumPrebufferedBytes(toInt(
        queryAndStats.get(LogicalQueryFields.SUM_PREBUFFERED_BYTES.byteValue())));
    entity.setSumElapsedInSec(toFloat(
        queryAndStats.get(LogicalQueryFields.SUM_ELAPSED_SEC.byteValue())));
    entity.setSiteLuid(toString(queryAndStats.get(LogicalQueryFields.SITE_LUID.byteValue())));
    entity.setSheetLuids(toString(sheetLuidSet));
    findHashForEntity(entity,
        toString(queryAndStats.get(LogicalQueryFields.LOGICAL_QUERY_HASH.byteValue())),
        savedAt);

    entity.setSavedAt(savedAt);
    if (!CollectionUtils.isEmpty(userLuidSet)) {
      entity.setUserLuids(toString(userLuidSet));
    }

    return entity;
  }

  /**
   * Find the hash for entity.
   * Note: we generate the hash based on the following info
   *        - workbook LUID
   *        - connection info
   *        - logical query hash
   *        - day when the entity is saved to database
   * which can uniquely identify the logical query within one day.
   */
  private void findHashForEntity(MaterializedViewsQueryStoreEntity entity, String logicalQueryHash,
    Date savedAt) {
    String stringForHashing =
      String.format("%s | %s | %s | %s",
        entity.getWorkbookLuid(),
        entity.getConnectionInfo(),
        logicalQueryHash,
        DATE_FORMAT.format(
          DateUtils.truncate(
            savedAt,
            Calendar.DATE)));
    entity.setHashIndex(DigestUtils.sha256Hex(stringForHashing));
  }

  /**
   * Return true if any field in the query info with attribute is missing.
   */
  private boolean missingQueryInfo(Map<byte[], byte[]> queryAndStats) {
    for (LogicalQueryFields logicalQueryField : LogicalQueryFields.values()) {
      if (!queryAndStats.containsKey(logicalQueryField.byteValue())) {
        return true;
      }
    }

    return false;
  }

  private static int toInt(byte[] bytes) {
    return Integer.parseInt(new String(bytes));
  }

  private static float toFloat(byte[] bytes) {
    return Float.parseFloat(new String(bytes));
  }

  private static String toString(byte[] bytes) {
    return new String(bytes);
  }

  private static String toString(Set<byte[]> setBytes) {
    List<String> stringList = Lists.newArrayList();
    setBytes.forEach(
        bytes -> stringList.add(new String(bytes)));

    return String.join(",", stringList);
  }


  /**
   * Constants for logical query fields in Redis.
   */
  private enum LogicalQueryFields {
    METADATA("Metadata"),
    CONNECTION_INFO("ConnectionInfo"),
    SUM_PREBUFFERED_BYTES("SumPreBufferedBytes"),
    QUERY_COUNT("QueryCount"),
    SUM_ELAPSED_SEC("SumElapsedSec"),
    CACHE_HIT_COUNT("CacheHitCount"),
    BOOTSTRAP_QUERY_COUNT("BootstrapQueryCount"),
    LOGICAL_QUERY_XML("LogicalQueryXML"),
    WORKBOOK_LUID("WorkbookLuid"),
    SITE_LUID("SiteLuid"),
    LOGICAL_QUERY_HASH("LogicalQueryHash");

    private byte[] m_byteValue;
    private String m_stringValue;

    LogicalQueryFields(String stringValue) {
      m_byteValue = stringValue.getBytes();
      m_stringValue = stringValue;
    }

    public byte[] byteValue() {
      return m_byteValue;
    }
    public String stringValue() {
      return m_stringValue;
    }
  };

  private enum QueryType {
    Bootstrap("BootStrap"),
    Unknown("Unknown");

    private String m_value;
    QueryType(String value) {
      m_value = value;
    }

    public String value() {
      return m_value;
    }
  }

  /**
   * Define the Redis keys for the captured logical queries.
   */
  private enum MaterializedQueryStoreKey {
    LOGICAL_QUERY_KEY_SET("LOGICAL_QUERY_KEY_SET_43954812_"),
    USER_LUIDS_KEY_POSTFIX("_USER_LUIDS_KEY"),
    SHEET_LUIDS_KEY_POSTFIX("_SHEET_LUIDS_KEY");

    private String m_value;
    MaterializedQueryStoreKey(String value) {
      m_value = value;
    }

    public String value() {
      return m_value;
    }
  }
}
