package com.elverel.domain.publicservice.sharedview;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;

import java.util.List;

/**
 * Unused and ancient views never overlap. Unused means never accessed and created before the
 * cutoff. Ancient means accessed, with the last access before the cutoff. Both queries return at
 * most batchSize rows, so a caller clearing old views repeats them until they come back empty.
 * Deleting by base view leaves the big texts, so IBigTextDao.deleteByBaseView has to run first.
 */
public interface ISharedViewDao extends IBaseDao<SharedView> {

    /**
     * Get the list of SharedViews associated to a BaseView
     * @param baseViewId  an id of the BaseView
     * @return a list of SharedViews
     */
    List<SharedView> findByView(int baseViewId);

    /**
     * Get a SharedView with the given GUID
     * @param guidString the GUID
     * @return first result matching the GUID
     */
    SharedView findSharedViewByGuid(String guidString);

    /**
     * Deletes shared views created by the given user
     * @param userId the userId
     */
    void deleteByUser(Integer userId);

    /**
     * Delete shared views by base view id
     * @param baseViewId base view id
     */
    void deleteByBaseViewId(int baseViewId);

    /**
     * Get unused shared views meaning: SharedViews created more than thresholdDays ago that were never accessed.
     * @param thresholdDays is a duration which is used to determine unused SharedView
     * @param batchSize is the maximum number of records returned in this query.
     * @return  list of SharedViews.
     */
    List<SharedView> getUnusedSharedViews(Integer thresholdDays, Integer batchSize);

    /**
     * Get ancient shared views meaning: SharedViews that were not accessed in the last thresholdDays.
     * @param thresholdDays is a duration which is used to determine ancient SharedView
     * @param batchSize is the maximum number of records returned in this query.
     * @return  list of SharedViews.
     */
    List<SharedView> getAncientSharedViews(Integer thresholdDays, Integer batchSize);

    /**
     * Delete the SharedViews with the given ids.
     * @param sharedViewIds is a list of SharedView ids.
     */
    void deleteBySharedViewId(List<Integer> sharedViewIds);
}
