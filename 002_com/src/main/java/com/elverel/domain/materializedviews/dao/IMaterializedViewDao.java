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
}
