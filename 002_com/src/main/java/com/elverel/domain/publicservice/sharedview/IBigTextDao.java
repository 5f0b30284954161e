package com.elverel.domain.publicservice.sharedview;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.publicservice.sharedview.entity.BigText;

import java.util.List;

/**
 * deleteByBaseView must run inside a transaction, and before the matching shared views are
 * deleted, since it finds big texts through them.
 */
public interface IBigTextDao extends IBaseDao<BigText> {

    /**
     * Get BigText entry
     * @param bigTextId - id of the required BigText
     * @return first data row matching the ID
     */
    @Override
    BigText findById(int bigTextId);

    /**
     * Delete the BigText entry for all its shared views (for cascade deletes)
     * @param baseViewId - ID of the BaseView
     */
    void deleteByBaseView(int baseViewId);

    /**
     * Delete the BigText entries
     * @param bigTextIds - ID of the BigText Entities
     */
    void deleteByBigTextId(List<Integer> bigTextIds);
}
