package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewEntity;

import java.util.Date;
import java.util.List;

public interface IMaterializedViewDao extends IBaseDao<MaterializedViewEntity> {
    List<String> getAllMaterializedQuerySosIds();

    List<MaterializedViewEntity> getMaterializedViews(int workbookId, String tableName);

    List<MaterializedViewEntity> getViewsExpiredBeforeTimestamp(Date timestamp);

    public int deleteMaterializedViewsWithIds(List<Integer> viewIds);

    /**
     * Three expiry scopes exist: site plus creation time here, one object in expireViewsOfObject,
     * and a whole site in expireViewsOfSite.
     */
    void expireViewsCreatedBefore(int siteId, Date timestamp);

    int handleOrphanedEntries();

    boolean containsNewerMaterializedViews(int siteId, Date timestamp);

    void expireViewsOfObject(int objectId);

    /**
     * numActiveJobsPerUser is a long here, while other DAOs in this package take it as an int.
     */
    public List<MaterializedViewEntity> getFullyMaterializedViewsThatFitInCache(int connectionId, String tableName,
                                                                                long cacheCapacityInGb, long numActiveJobsPerUser);

    public void expireViewsOfSite(int siteId);

    /**
     * Marks the stored bloom filter of the given type as out of date.
     */
    void markBloomFilterStale(short bloomFilterType);

    /**
     * Stores a freshly built bloom filter of the given type and clears its stale mark.
     *
     * @return number of rows updated
     */
    int updateBloomFilter(byte[] serializedBloomFilter, short bloomFilterType);

    /**
     * Stores the per-sheet statistics of an object's materialization.
     */
    void addSheetStats(int siteId, int objectId, String sheetStats);

    /**
     * Expires the object's active views whose job was created at or before triggerTime, so the
     * next job materializes them again.
     */
    void setObjectForRematerialization(int siteId, int objectId, Date triggerTime);
}
