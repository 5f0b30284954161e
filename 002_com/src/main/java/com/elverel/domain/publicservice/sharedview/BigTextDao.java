/*
 * Deletes BigText rows in bulk with JPQL, either by a list of ids or through the base view whose
 * shared views reference them. Deleting by base view first defers the shared-view foreign key
 * check to commit, so the BigText rows can go before the SharedView rows that still point at them,
 * as long as both deletes run in one transaction.
 */
package com.elverel.domain.publicservice.sharedview;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.publicservice.sharedview.entity.BigText;

import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

/**
 * DAO implementation for BigText table
 *
 */
@Repository
public class BigTextDao extends BaseDaoJpa<BigText> implements IBigTextDao {

    public BigTextDao() {
        super(BigText.class);
    }

    @Override
    public void deleteByBaseView(int baseViewId) {
        // Defer the foreign key check from shared views until commit
        disableSharedViewForeignKey();

        // The subquery selects the bigText of every SharedView with this baseViewId; those
        // SharedView rows themselves are left in place.
        Query query = m_entityManager
                .createQuery(
                        "DELETE FROM BigText bigText WHERE bigText IN (SELECT sharedView.bigText FROM SharedView sharedView WHERE sharedView.baseViewId = :baseViewId)");
        query.setParameter("baseViewId", baseViewId);
        query.executeUpdate();
    }

    private void disableSharedViewForeignKey() {
        // SET CONSTRAINTS lasts only until the current transaction ends, so it must run in the
        // same transaction as the delete below.
        Query query = m_entityManager.createNativeQuery("SET CONSTRAINTS shared_views_big_text_id_fkey DEFERRED");
        query.executeUpdate();
    }

    @Override
    public void deleteByBigTextId(List<Integer> bigTextIds) {
        Query query = m_entityManager.createQuery("DELETE FROM BigText bigText WHERE bigText.id in (:ids)");
        query.setParameter("ids", bigTextIds);
        query.executeUpdate();
    }
}
