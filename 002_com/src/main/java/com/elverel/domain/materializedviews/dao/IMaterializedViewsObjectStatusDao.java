/*
 * Declares access to MaterializedViewsObjectStatusEntity rows keyed by site id and object id:
 * listing enabled object ids or entities, enabling or disabling a whole site, storing an object's
 * state as a short, removing rows for disabled sites or objects, paged acceleration task listings,
 * and sheet stats. The two default methods findOne and delete are alternate names for IBaseDao's
 * findById and remove.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.materializedviews.entity.MaterializedViewsObjectStatusEntity;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;

public interface IMaterializedViewsObjectStatusDao extends IBaseDao<MaterializedViewsObjectStatusEntity> {

    Collection<Integer> materializationEnabledObjectIdsForSite(int siteId);

    Collection<Integer> materializationEnabledObjectIds();

    Collection<MaterializedViewsObjectStatusEntity> materializationEnabledEntities();

    void deleteStatusRecordsForSite(int siteId);

    int disableMaterializedViewsForSite(int siteId);

    int enableMaterializedViewsForSite(int siteId);

    void storeSiteObjectMaterializationState(int siteId, int objectId, short enabled);

    int deleteEntriesForDisabledSites();

    int deleteEntriesForDisabledObjects();

    /**
     * entitiesInState is overloaded: this form takes one short state and a boxed Integer siteId,
     * which a caller may pass as null; the other takes a list of states and no site.
     */
    Collection<MaterializedViewsObjectStatusEntity> entitiesInState(short state, Integer siteId);

    Collection<MaterializedViewsObjectStatusEntity> findBySiteId(int siteId);

    MaterializedViewsObjectStatusEntity findBySiteIdAndObjectId(int siteId, int objectId);

    public Collection<Integer> findMaterializedObjectIdsByObjectIds(List<Integer> objectIds, int siteId);

    Collection<ImmutablePair<Integer, Integer>> findEnabledAndEncryptedObjectIds();

    Collection<ImmutablePair<Integer, Integer>> findObjectIdsInactiveSinceDate(Date date);

    Collection<MaterializedViewsObjectStatusEntity> entitiesInState(List<Short> states);

    Collection<MaterializedViewsObjectStatusEntity> findStatusOfEnabledObjects(int siteId, List<Integer> objectIds);

    /**
     * Returns raw Object[] rows paged by firstResult and maxResults; findAccelerationTaskCount
     * takes the same siteId and returns an int count.
     */
    public List<Object[]> findAccelerationTasksForEnabledObjects(Integer siteId, List<SortOrderClause> sort, int firstResult,
            int maxResults);

    public int findAccelerationTaskCount(Integer siteId);

    int updateSheetStats(int siteId, int viewId, String stats);

    String getSheetStats(int sheetId);

    /**
     * The status row with the given id, or null.
     */
    default MaterializedViewsObjectStatusEntity findOne(int id) {
        // Forwards to the inherited findById with the same id.
        return findById(id);
    }

    default void delete(MaterializedViewsObjectStatusEntity entity) {
        // Forwards to the inherited remove and adds no behaviour of its own.
        remove(entity);
    }
}
