/*
 * Reads and removes the item ids attached to one pending search update, using JPQL on
 * PendingSearchUpdateItemEntity rather than native SQL.
 */
package com.elverel.core.search.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.core.search.entity.PendingSearchUpdateItemEntity;

import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class PendingSearchUpdateItemDaoJpa
    extends BaseDaoJpa<PendingSearchUpdateItemEntity>
    implements IPendingSearchUpdateItemDao
{

    public PendingSearchUpdateItemDaoJpa()
    {
        super(PendingSearchUpdateItemEntity.class);
    }

    public List<Integer> getItemIdsByPendingSearchUpdate(int pendingSearchUpdateId, Integer maxResults)
    {
        // DISTINCT collapses repeated item ids. There is no ORDER BY, so which ids survive a
        // maxResults limit is not fixed.
        String jpql = "SELECT DISTINCT item.itemId " +
            "FROM PendingSearchUpdateItemEntity item " +
            "WHERE item.pendingSearchUpdateId = :pendingSearchUpdateId";
        TypedQuery<Integer> query = m_entityManager
            .createQuery(jpql, Integer.class);
        query.setParameter("pendingSearchUpdateId", pendingSearchUpdateId);
        // A null maxResults means no limit.
        if (maxResults != null) {
            query.setMaxResults(maxResults);
        }
        return query.getResultList();
    }

    public int deleteByPendingSearchUpdateId(int pendingSearchUpdateId)
    {
        // Returns the number of link rows removed, which is zero when the update has none.
        String jpql = "DELETE FROM PendingSearchUpdateItemEntity item " +
            "WHERE item.pendingSearchUpdateId = :pendingSearchUpdateId";
        int result = m_entityManager
            .createQuery(jpql)
            .setParameter("pendingSearchUpdateId", pendingSearchUpdateId)
            .executeUpdate();
        return result;
    }
}
