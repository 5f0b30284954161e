package com.elverel.domain.materializedviews.service;

import com.google.common.collect.Lists;
import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnels;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.materializedviews.MaterializedViewParams;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.dao.IMaterializedViewDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsBloomFiltersDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsConnectionDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsConnectionEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;
import com.elverel.domain.materializedviews.util.MaterializedViewAdapterUtil;
import com.elverel.domain.materializedviews.util.MaterializedViewSosUtil;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.sos.IRegistry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MaterializedViewService implements IMaterializedViewService {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewService.class);

  private long m_cacheSizeLowerBoundEstimate;
  private long m_cacheSizeUpperBoundEstimate;

  private final IAppConfig m_app;
  private final IRegistry m_registry;

  private final IMaterializedViewsObjectStatusDao m_materializationStatusDao;
  private final IMaterializedViewsBloomFiltersDao m_bloomFilterDao;
  private final IMaterializedViewsConnectionDao m_mvConnDao;
  private final IMaterializedViewDao m_mvDao;

  /**
   * Capacity 1 and 1% false-positive rate. It is never populated, so it reports every id as absent
   * when a stored filter is missing or unreadable.
   */
  private final BloomFilter<Integer> m_dummyBloomFilter =
    BloomFilter.create(Funnels.integerFunnel(), 1, 0.01);

  private final MaterializedViewsEncryptionService m_materializedViewsEncryptionService;

  private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;

  /**
   * Computes the bounds for the final materialized-view cache size from the per-entry size limits
   * in config.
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

    // Adds one 256 MB entry on top of the lower bound. Example: with an effective limit of 102,400
    // KB, the lower bound is 104,857,600 bytes and the upper bound is 373,293,056 bytes.
    final long cacheUpperBound = cacheLowerBound + maxQueryCacheEntrySizeInByte;
    m_cacheSizeUpperBoundEstimate = cacheUpperBound;
  }

  @Override
  public boolean containsNewerMaterializedViews(int objectId, Date jobTriggerTime) {
    return m_mvDao.containsNewerMaterializedViews(objectId, jobTriggerTime);
  }

  /**
   * All connections and views in the list are stored in one transaction, and any exception rolls
   * back the whole batch. Returns true whenever nothing throws.
   */
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  @Override
  public boolean persistMaterializedViews(IAuthenticatedUser user, List<MaterializedViewParams> viewParamsList) {
    final int siteId = user.getSiteId();

    // Save the connections so that each connection is only created once.
    final Set<String> datasourcesWithFullConnections = findFullConnectionDatasources(viewParamsList);
    final Map<String, MaterializedViewsConnectionEntity> datasourceConnectionsMap = new HashMap<>();
    for (MaterializedViewParams viewParams : viewParamsList) {
      // The connection must be stored first, because the entity step looks it up in the map by
      // datasource name.
      persistMaterializedViewConnection(viewParams, datasourceConnectionsMap, datasourcesWithFullConnections, siteId);
      persistMaterializedViewEntity(viewParams, datasourceConnectionsMap, siteId);
    }
    return true;
  }

  private Set<String> findFullConnectionDatasources(List<MaterializedViewParams> viewParamsList) {
    final Set<String> fullConnectionDatasources = new HashSet<>();
    for (MaterializedViewParams params : viewParamsList) {
      if (params.isMaterialized()) {
        fullConnectionDatasources.add(params.getDatasourceName());
      }
    }
    return fullConnectionDatasources;
  }

  private MaterializedViewsConnectionEntity getOrPersistDummyMaterializedViewConnection(
      int siteId
  ) {
    final String dummyDatasourceName = "Live";
    List<MaterializedViewsConnectionEntity> mvConnEntities = m_mvConnDao.getDummyConnectionEntity(dummyDatasourceName);

    // Created with the calling site's id only when no "Live" connection row exists yet; otherwise
    // the first existing row is reused.
    if (mvConnEntities.isEmpty()) {
      final MaterializedViewsConnectionEntity mvConnEntity = new MaterializedViewsConnectionEntity();
      mvConnEntity.setSiteId(siteId);
      mvConnEntity.setDatasourceName(dummyDatasourceName);

      m_mvConnDao.persist(mvConnEntity);

      return mvConnEntity;
    }

    return mvConnEntities.get(0);
  }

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

    datasourceConnectionsMap.put(datasourceName, mvConnEntity);

    m_mvConnDao.persist(mvConnEntity);
  }

  private void persistMaterializedViewEntity(
      MaterializedViewParams viewParams,
      final Map<String, MaterializedViewsConnectionEntity> datasourceConnectionsMap,
      final int siteId
  ) {
    assert(viewParams != null && datasourceConnectionsMap != null);

    final MaterializedViewEntity mvEntity =
      new MaterializedViewEntity(viewParams.getMaterializedQueryDirectorySosId(), siteId);

    mvEntity.setMaterializedQueryFileName(viewParams.getQueryFileName());
    mvEntity.setWorkbookId(viewParams.getObjectId());
    mvEntity.setWorkbookRevision(viewParams.getObjectRevision());
    // An empty BitSet yields a zero-length array.
    mvEntity.setQueryViewBitmap(viewParams.getSheetIndicesBitSet().toByteArray());
    mvEntity.setMaterializedViewJobCreationTime(viewParams.getJobTriggerTime());
    mvEntity.setQueryHashString(viewParams.getQueryHash());

    // Table name, elapsed time and size bounds are recorded only for materialized views; for other
    // views they stay unset.
    if (viewParams.isMaterialized()) {
      mvEntity.setTableName(viewParams.getQueryTableName());
      mvEntity.setElapsedQuerySeconds(viewParams.getQueryElapsedTimeInSeconds());
      mvEntity.setQueryResultSizeLowerBoundInBytes(viewParams.getQueryResultSizeLowerBoundInBytes());
      mvEntity.setQueryResultSizeUpperBoundInBytes(viewParams.getQueryResultSizeUpperBoundInBytes());
    }

    MaterializedViewsConnectionEntity mvConnEntity =
      datasourceConnectionsMap.get(viewParams.getDataSourceName());

    // A view finds no entry here when its own connection was skipped. That happens to a
    // non-materialized view whose datasource has a materialized view later in the list, since the
    // full connection is not stored yet. Such views get the shared "Live" connection instead.
    if (mvConnEntity == null) {
      mvConnEntity = getOrPersistDummyMaterializedViewConnection(siteId);
    }

    mvEntity.setConnection(mvConnEntity);

    m_mvDao.persist(mvEntity);
  }

  @Override
  public void invalidateMaterializedViews(int objectId, Date timestampUpperbound) {
    S_LOGGER.debug("tableau-materialized-views: invalidating materialized views for objectId {}", objectId);

    // Prototype mode hands invalidation to the adaptive service; otherwise the views created
    // before the timestamp are expired directly.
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

  protected boolean runningInVizqlServer() {
    return "vizqlserver".equals(m_app.getString("process_type"));
  }

  private boolean userAuthorizedToChangeMaterializedViewsSetting(IAuthenticatedUser user, ISite site, Integer workbookOwnerId) {
    return userAuthorizedToChangeMaterializedViewsSetting(user, site.getId(), site.getMaterializedViewsMode(), workbookOwnerId);
  }

  private boolean isSystemOrSiteAdmin(IAuthenticatedUser user, int siteId) {
    // Site admin rights count only for the admin's own site.
    return user.isSystemAdmin() || (user.isSiteAdmin() && user.getSiteId() == siteId);
  }

  private boolean userAuthorizedToChangeMaterializedViewsSetting(IAuthenticatedUser user, int siteId, short siteMaterializedViewsMode, int workbookOwnerId) {
    if (isSystemOrSiteAdmin(user, siteId)) {
      return true;
    } else if (adaptiveDataAccelerationPrototype() && user.getUserId() == workbookOwnerId && Boolean.TRUE.equals(SiteMaterializedViewsMode.canNonAdminsAccelerate(siteMaterializedViewsMode))) {
      return true;
    }
    return false;
  }

  private void assertUserAuthorizedToChangeMaterializedViewsSetting(IAuthenticatedUser user, ISite site, Integer workbookOwnerId) {
    if (userAuthorizedToChangeMaterializedViewsSetting(user, site, workbookOwnerId)) {
      return;
    }

    throw new PermissionDeniedException(
      CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
      "tableau-materialized-views: only a site or system administrator can change materialized views settings"
    );
  }

  @Override
  public int cleanupExpiredMaterializedViews(ILanguageCode languageCode) {
    // Outside prototype mode, cleanup deletes rows and SOS files here and audits per workbook. In
    // prototype mode the adaptive service's count is returned instead.
    if (!adaptiveDataAccelerationPrototype()) {
      return cleanupMaterializedViewsOldVersion(languageCode);
    }

    return m_adaptiveDataAccelerationService.cleanupMaterializedViewsRelatedResources();
  }

  private int cleanupMaterializedViewsOldVersion(ILanguageCode languageCode) {

    {
      // Any removal here makes the stored bloom filters out of date, so they are marked stale only
      // when something was actually deleted.
      int numDeleted = 0;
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
      // At most 20 passes per run; any expired views left over are picked up by a later cleanup.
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
        for (MaterializedViewEntity record : viewsToDelete) {
          idsToDelete.add(record.getId());
          querySosDirectoryIds.add(record.getMaterializedQueryDirectorySosId());
          MaterializedViewsConnectionEntity conn = record.getConnection();
          String kekId = null;
          // A view directory and key id are taken only from connections that have a directory id;
          // otherwise the workbook's key id stays null.
          if (conn != null && conn.getMaterializedViewDirectorySosId() != null) {
            viewSosDirectoryIds.add(conn.getMaterializedViewDirectorySosId());
            kekId = conn.getEncryptionKeyId();
          }
          // One audit entry per workbook. An empty or null key id is overwritten by a later view's
          // value, while a non-empty one is kept.
          final String existingKekId = deletedWorkbookIdToKekId.get(record.getWorkbookId());
          if (StringUtils.isEmpty(existingKekId)) {
            deletedWorkbookIdToKekId.put(record.getWorkbookId(), kekId);
          }
        }

        final int deleteCount = m_mvDao.deleteMaterializedViewsWithIds(idsToDelete);
        totalDeleteCount += deleteCount;
        S_LOGGER.info("tableau-materialized-views: deleted {} materialized views in iteration {}", viewsToDelete.size(), iter);

        // SOS directories are removed only after the database rows are gone, and only when the
        // delete reported at least one row. The sets ensure each directory is deleted once even
        // when many views share it.
        if (deleteCount > 0) {
          MaterializedViewSosUtil.deleteSosFiles(m_registry, getSosTypenameForMaterializedQuery(), querySosDirectoryIds);
          MaterializedViewSosUtil.deleteSosFiles(m_registry, getSosTypenameForMaterializedView(), viewSosDirectoryIds);
        }
      }
    }

    {
      final int numIter = 20;
      for (int iter = 0; iter < numIter; ++iter) {
        final int deletedMVConns = deleteOrphanMVConns();
        S_LOGGER.info("tableau-materialized-views: deleted {} materialized views connections in iteration {}", deletedMVConns, iter);
        // Repeats only while a pass removes at least 5000 connections, and never more than 20
        // times.
        if (deletedMVConns < 5000) {
          break;
        }
      }
    }

    // Runs once, after all passes, so the map covers workbooks from every iteration.
    auditDeletedMaterializedViews(deletedWorkbookIdToKekId, languageCode);

    return totalDeleteCount;
  }

  private void auditDeletedMaterializedViews(final Map<Integer, String> deletedWorkbookIdToKekId, ILanguageCode languageCode) {
    final List<MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs> auditingArgsList = new ArrayList<>();
    for (Map.Entry<Integer, String> entry : deletedWorkbookIdToKekId.entrySet()) {
      auditingArgsList.add(new MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs(entry.getKey(), entry.getValue(), null, null, null));
    }
    // Example: 25,000 workbooks are audited in three calls of 10,000, 10,000 and 5,000 entries.
    final List<List<MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs>> auditingArgsSubLists = Lists.partition(
      auditingArgsList, 10000
    );
    for (List<MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs> auditingArgsSubList : auditingArgsSubLists) {
      m_materializedViewsEncryptionService.auditMaterializedViewsEvents(
        HistoricalEventType.DELETE_MATERIALIZED_VIEWS, languageCode, auditingArgsSubList
      );
    }
  }

  @Transactional
  private int deleteOrphanMVConns() {
    return m_mvConnDao.deleteOrphanMVConns();
  }

  public BloomFilter<Integer> bloomFilterForSites() {
    // The type code is the enum ordinal, so reordering BloomFilterType would read a different
    // stored row.
    return readBloomFilterFromTable((short) BloomFilterType.Site.ordinal());
  }

  private BloomFilter<Integer> readBloomFilterFromTable(final short typeCode) {
    final byte[] bytes = m_bloomFilterDao.findByBloomFilterType(typeCode).getSerializedBloomFilter();
    return constructBloomFilterFromBytes(typeCode, bytes);
  }

  @SuppressFBWarnings("SLF4J_MANUALLY_PROVIDED_MESSAGE")
  private BloomFilter<Integer> constructBloomFilterFromBytes(final short typeCode, final byte[] bytes) {
    if (bytes == null) {
      return m_dummyBloomFilter;
    }

    try {
      // Must use the same integer funnel the filter was written with, or the deserialized filter
      // answers lookups incorrectly.
      return BloomFilter.readFrom(new ByteArrayInputStream(bytes), Funnels.integerFunnel());
    } catch (IOException e) {
      S_LOGGER.error("tableau-materialized-views: error [{}] in reading materialized-views bloom filter for type code {} from database bytes.", e.getMessage(), typeCode);
      return m_dummyBloomFilter;
    }
  }

  public BloomFilter<Integer> bloomFilterForWorkbooks() {
    return readBloomFilterFromTable((short) BloomFilterType.Workbook.ordinal());
  }

  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  @Override
  public int lockSosId(IAuthenticatedUser user, int objectId, String objectRevision, String sosDirectoryId) {
    // Locking means inserting a status row. The generated id returned is the handle unlockSosId
    // expects.
    final MaterializedViewsObjectStatusEntity objectStatus =
      new MaterializedViewsObjectStatusEntity(sosDirectoryId, user.getSiteId(), objectId, objectRevision);
    m_materializationStatusDao.persist(objectStatus);
    return objectStatus.getId();
  }

  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  @Override
  public void unlockSosId(IAuthenticatedUser user, int rowIdInTable) {
    // A missing row is logged rather than thrown, so unlocking twice does not fail the caller.
    final MaterializedViewsObjectStatusEntity objectStatus = m_materializationStatusDao.findOne(rowIdInTable);
    // To handle potential consistency problems, we only log errors instead of throwing exceptions.
    if (objectStatus != null) {
      m_materializationStatusDao.delete(objectStatus);
    }
    else {
      S_LOGGER.error("tableau-materialized-views: null object status entity, id: {}", rowIdInTable);
    }
  }

  @Override
  public String getSosTypenameForMaterializedQuery() {
    return "materializedquery";
  }

  @Override
  public String getSosTypenameForMaterializedView() {
    return "materializedview";
  }

  private void queueMaterializeViewsJob(
    int objectId,
    IAuthenticatedUser user,
    Date changedAt,
    MaterializedViewTriggerEvent trigger
  ) {
    // Web authoring saves always take the workbook job path, even in prototype mode.
    if (adaptiveDataAccelerationPrototype() && trigger != MaterializedViewTriggerEvent.WebAuthoringSave) {
      m_adaptiveDataAccelerationService.queueMaterializedViewsJob(user, objectId, null, changedAt, trigger);
    } else {
      queueJobForWorkbook(objectId, user, changedAt, trigger);
    }
  }
  
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  private void queueJobForWorkbook(int workbookId, IAuthenticatedUser user, Date changedAt,
      MaterializedViewTriggerEvent trigger) {
    // Reads a JVM system property, not app config; it is false when the property is absent.
    final boolean isCustomer = Boolean.getBoolean("com.elverel.materializedviews.is.customer");
    final int priority = computeTriggerPriority(trigger);
    S_LOGGER.debug("tableau-materialized-views: queuing materialized views creation for workbook-id {}, user-id {}", workbookId, user.getUserId());

    final MaterializedViewJob job = new MaterializedViewJob(workbookId, user.getUserId(), user.getSiteId(),
      changedAt, priority, isCustomer, 0, null, null, 0, 0, null);
    job.queue(m_registry);
  }
}
