/*
 * Reads and bulk-deletes SharedView rows through the shared JPA entity manager. The GUID lookup
 * and the two cleanup queries fetch-join bigText, so callers get it in the same select. The
 * cleanup queries take an age in days and a batch size, and split views into those never accessed
 * (unused) and those accessed long ago (ancient). Deleting by user or by base view flushes pending
 * changes before the bulk statement.
 */
package com.elverel.domain.publicservice.sharedview;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.utils.DateUtils;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

/**
 * Implements the ISharedViewDao
 *
 */
@Repository
public class SharedViewDaoJpa extends BaseDaoJpa<SharedView> implements ISharedViewDao {

    public SharedViewDaoJpa() {
        super(SharedView.class);
    }

    @Override
    public List<SharedView> findByView(int baseViewId) {
        return queryForMultipleResults("SELECT sv FROM SharedView sv WHERE sv.baseViewId = ?1", new Object[]{baseViewId});
    }

    @Override
    public SharedView findSharedViewByGuid(String guidString) {

        // The left outer fetch join loads bigText in the same select and still returns views that
        // have none.
        TypedQuery<SharedView> query = m_entityManager.createQuery(
                "select sv from SharedView sv left outer join FETCH sv.bigText where sv.guid = :guidString ",
                SharedView.class);

        query.setParameter("guidString", guidString);

        List<SharedView> result = query.getResultList();

        // There is no ORDER BY, so when several rows match, whichever comes back first is
        // returned; no match gives null.
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<SharedView> getUnusedSharedViews(Integer thresholdDays, Integer batchSize) {
        // -1 * thresholdDays unboxes the Integer, so a null argument throws NullPointerException;
        // for 30, getNDaysFrom receives -30 and the current time.
        Date thresholdDate = DateUtils.getNDaysFrom(new Date(), -1 * thresholdDays);

        TypedQuery<SharedView> query = m_entityManager.createQuery(
                "SELECT sv FROM SharedView sv LEFT OUTER JOIN FETCH sv.bigText WHERE sv.createdAt < :thresholdDate AND sv.accessedAt IS NULL",
                SharedView.class);

        query.setParameter("thresholdDate", thresholdDate);
        // Caps one call at batchSize rows; a null batchSize also fails on unboxing.
        query.setMaxResults(batchSize);

        return query.getResultList();
    }

    @Override
    public List<SharedView> getAncientSharedViews(Integer thresholdDays, Integer batchSize) {
        Date thresholdDate = DateUtils.getNDaysFrom(new Date(), -1 * thresholdDays);

        // The accessedAt is not null test keeps these results disjoint from the unused query,
        // which takes only views never accessed.
        TypedQuery<SharedView> query = m_entityManager.createQuery(
                "SELECT sv FROM SharedView sv LEFT OUTER JOIN FETCH sv.bigText WHERE sv.accessedAt is not null AND sv.accessedAt < :thresholdDate",
                SharedView.class);

        query.setParameter("thresholdDate", thresholdDate);
        query.setMaxResults(batchSize);

        return query.getResultList();
    }

    @Override
    public void deleteByUser(Integer userId) {
        // we need to flush first
        m_entityManager.flush();
        // Bulk deletes bypass the persistence context, so the flush writes pending changes first
        // and lets the delete see views not yet inserted.
        Query query = m_entityManager.createQuery(
                "DELETE FROM SharedView sharedView WHERE sharedView.creatorId = :user_id");
        query.setParameter("user_id", userId);
        query.executeUpdate();
    }

    @Override
    public void deleteByBaseViewId(int baseViewId) {
        // we need to flush first
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM SharedView sv WHERE sv.baseViewId = :baseViewId").setParameter("baseViewId",baseViewId).executeUpdate();
    }

    @Override
    public void deleteBySharedViewId(List<Integer> sharedViewIds) {
        Query query = m_entityManager.createQuery("DELETE FROM SharedView sharedView WHERE sharedView.id in (:ids)");
        query.setParameter("ids", sharedViewIds);
        query.executeUpdate();
    }
}
