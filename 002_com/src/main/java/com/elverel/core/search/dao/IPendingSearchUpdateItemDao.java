package com.elverel.core.search.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.core.search.entity.PendingSearchUpdateItemEntity;

import java.util.List;

/**
 * Item ids attached to one pending search update row. A null maxResults means no limit.
 */
public interface IPendingSearchUpdateItemDao
    extends IBaseDao<PendingSearchUpdateItemEntity>
{
    /**
     * Returns List of items associated with a PendingSearchUpdateEntity item
     */
    public List<Integer> getItemIdsByPendingSearchUpdate(int pendingSearchUpdateId, Integer maxResults);

    /**
     * Deletes Items associatied with a Pending Search update item
     */
    public int deleteByPendingSearchUpdateId(int pendingSearchUpdateId);
}
