package com.elverel.domain.materializedviews.service;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.materializedviews.MaterializedViewsSiteSettings;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsBloomFiltersDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsMetadataDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsObjectStatusDao;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSiteResourceLimitDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsBloomFiltersEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsMetadataEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSiteResourceLimitEntity;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class MaterializedViewService implements IMaterializedViewService {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewService.class);
  private final IAppConfig m_app;
  private final IMaterializedViewsObjectStatusDao m_materializationStatusDao;
  private final IMaterializedViewsBloomFiltersDao m_bloomFilterDao;
  private final IMaterializedViewsMetadataDao m_mvMetadataDao;
  private final IMaterializedViewsSiteResourceLimitDao m_materializedViewsSiteResourceLimitDao;
  private final ILockService m_lockingService;
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

  @Transactional
  private boolean storeObjectMaterializationStateInternal(
    int objectId,
    int siteId,
    MaterializedViewStateForResource targetState,
    boolean requestToReenable) {
    try {
      // This lock key (site id, object id) is the same one storeSheetStats takes, so status and
      // sheet-stats writes for one object run one at a time. Any failure is logged and reported as
      // false rather than thrown.
      m_lockingService.lockOnStringsWithBlocking("MaterializedViewsStatusTable", String.valueOf(siteId), String.valueOf(objectId));
      return storeObjectMaterializationStateWithoutLock(objectId, siteId, targetState, requestToReenable);
    } catch (Exception e) {
      S_LOGGER.error(
       "tableau-materialized-views: error {} in storeObjectMaterializationState for object id {} and site id {}",
       e.getLocalizedMessage(),
       objectId,
       siteId);
      return false;
    }
  }

  /**
   * Stores the serialized bloom filter of the given type, creating the entry if it does not exist yet,
   * and marks it as no longer stale.
   */
  @Transactional
  public void persistBloomFilter(byte[] byteArray, short typeCode) {
    // One row per filter type. It is updated when found and created otherwise.
    MaterializedViewsBloomFiltersEntity bloomFilterEntity = m_bloomFilterDao.findByBloomFilterType(typeCode);
    if (bloomFilterEntity == null) {
      bloomFilterEntity = new MaterializedViewsBloomFiltersEntity();
      bloomFilterEntity.setBloomFilterType(typeCode);
    }
    bloomFilterEntity.setUpdateTimestamp(new Date());
    bloomFilterEntity.setSerializedBloomFilter(byteArray);
    bloomFilterEntity.setStale(false);
    m_bloomFilterDao.persist(bloomFilterEntity);
  }

  /**
   * Rebuilds the site and workbook bloom filters when they are missing or stale,
   * pivoting the candidate object status entities into site ids and workbook ids.
   */
  @Override
  @Transactional
  public void updateBloomFiltersIfNeeded() {
    // The prototype mode never builds bloom filters.
    if (adaptiveDataAccelerationPrototype()) {
      return;
    }
    // A blocking global lock, so only one caller at a time checks and rebuilds the filters.
    m_lockingService.lockOnStringsWithBlocking("MaterializedViewsBloomFilterBuild");

    Collection<MaterializedViewsBloomFiltersEntity> bothBloomFilters =
     m_bloomFilterDao.getAllBloomFilters();
    // A rebuild is needed when no filters are stored or when any stored filter is null or stale.
    boolean needToBuildBloomFilters = CollectionUtils.isEmpty(bothBloomFilters);
    if (!needToBuildBloomFilters) {
      for (MaterializedViewsBloomFiltersEntity bloomFilter : bothBloomFilters) {
        needToBuildBloomFilters = needToBuildBloomFilters || (bloomFilter == null || bloomFilter.isStale());
      }
    }

    if (needToBuildBloomFilters) {
      final Collection<MaterializedViewsObjectStatusEntity> statusEntities =
       m_crossSiteQueryHandler.makeCrossSiteQuery(
         "finding candidate object status entities for updating bloom filter",
         () -> _lambda$updateBloomFiltersIfNeeded$1()
       );
      // With no candidates, nothing is rebuilt, so stale filters stay stale until a later call
      // finds candidates.
      if (CollectionUtils.isEmpty(statusEntities)) {
        return;
      }

      // Site ids go into a set because many objects share a site. Object ids stay in a list.
      final Collection<Integer> siteIds = new HashSet<>();
      final Collection<Integer> workbookIds = new ArrayList<>();

      for (MaterializedViewsObjectStatusEntity statusEntity : statusEntities) {
        // Excluded entries add neither their site id nor their object id.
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

  @Override
  @Transactional
  public void setAutoSelectionListLastReadTimestamp(ObjectUpdateType objectUpdateType, Date timeStamp) {
    // A null timestamp leaves the stored value unchanged.
    if (timeStamp == null) {
      return;
    }
    // Every update type other than ENABLE uses the disable key.
    String key =
      (objectUpdateType == ObjectUpdateType.ENABLE)
        ? "autoselection_enable_last_read"
        : "autoselection_disable_last_read";
    final MaterializedViewsMetadataEntity materializedViewsMetadataEntity = m_mvMetadataDao.findByKey(key);
    // The pattern must match the one used to parse the stored value, or later comparisons get a
    // null date and never update.
    final String formattedDate = fromDateToString("yyyy-MM-dd HH:mm:ss.SSS", timeStamp);
    if (materializedViewsMetadataEntity != null) {
      Date dateFromMetadata = getDateFromMetadata("yyyy-MM-dd HH:mm:ss.SSS", materializedViewsMetadataEntity);
      // The stored timestamp only moves forward. An equal or older timestamp is ignored, and so is
      // a stored value that cannot be parsed.
      if (dateFromMetadata == null || !timeStamp.after(dateFromMetadata)) {
        return;
      }
      // The loaded entity is changed in place. Only a new entry gets an explicit persist.
      materializedViewsMetadataEntity.setValue(formattedDate);
    } else {
      final MaterializedViewsMetadataEntity metadataEntity = new MaterializedViewsMetadataEntity(key, formattedDate);
      m_mvMetadataDao.persist(metadataEntity);
    }
  }

  @Override
  @Transactional
  public void storeSheetStats(
    int siteId,
    int objectId,
    String sheetStats) {
    try {
      m_lockingService.lockOnStringsWithBlocking(
       "MaterializedViewsStatusTable",
       String.valueOf(siteId),
       String.valueOf(objectId));
      m_materializationStatusDao.updateSheetStats(siteId, objectId, sheetStats);
    } catch (Exception ex) {
      // The error is only logged, so the caller is never told the stats were not stored.
      S_LOGGER.error("tableau-materialized-views: unable to store sheet stats of objectId: {}, siteId: {} due to error: {}",
       objectId, siteId, ex.getMessage());
    }
  }

  @Override
  @Transactional
  public void setObjectForRematerialization(
    int siteId,
    int objectId,
    Date triggerTime) {
    // Objects not enabled for materialized views are left untouched.
    if (!isObjectEnabledForMaterializedViews(objectId, siteId)) {
      return;
    }

    // Invalidation comes before the re-enable, so the materialization it triggers does not reuse
    // invalidated views.
    invalidateMaterializedViews(objectId, triggerTime);

    // a reenable will re-trigger a materialization
    storeObjectMaterializationState(objectId, siteId, MaterializedViewStateForResource.Enabled, true);
  }

  @Transactional
  @Override
  public void allowOrDisAllowMaterializedViewsForObject(IAuthenticatedUser user, int objectId, Set viewIds, boolean allowAcceleration){
    // The check runs before any state change, and non-admins get an exception.
    if (!(user.isSiteAdmin() || user.isSystemAdmin())) {
      throw new PermissionDeniedException(
        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
        "tableau-materialized-views: only a server or site admin can allow or disallow data acceleration for views.");
    }

    if (allowAcceleration) {
      enableMaterializedViewsForObject(user, objectId, false, viewIds, MaterializedViewStateForResource.Enabled);
    }
    else {
      disableMaterializedViewsForObject(user, objectId, viewIds, MaterializedViewStateForResource.AdminDisallowed);
    }
  }

  @Transactional
  private MaterializedViewsSiteSettings updateViewsLimitSiteSettings(int siteId, MaterializedViewsSiteSettings materializedViewsSiteSettings) {

    // Outside on-prem, the passed settings are ignored, nothing is stored, and the configured
    // online default is returned.
    if (!isOnPrem()){
      //  use default views Limit for views acceleration limiting on Tableau Online
      return formViewsLimitDataResponseHelper(m_app.getInt("materializedViews.DefaultTableauOnlineViewsLimitPerSite"));
    }

    verifyViewsLimitAccelerationSiteSettings(siteId, materializedViewsSiteSettings);

    // -1 is stored when the per-site limit is turned off.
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
      // An existing entity is updated in place, and only a new record is persisted.
      m_materializedViewsSiteResourceLimitDao.persist(materializedViewsSiteResourceLimitEntity);
    }

    return formViewsLimitDataResponseHelper(viewsLimitPerSiteForAcceleration);
  }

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
      // A stored limit, including -1 for a turned-off limit, overrides the on-prem default.
      defaultOnPremViewsLimit = materializedViewsSiteResourceLimitEntity.getViewsLimit();
    }
    return formViewsLimitDataResponseHelper(defaultOnPremViewsLimit);
  }
}
