/*
 * Removes every workbook link of one subscription with a single JPQL bulk DELETE, matching rows
 * through their subscription reference.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.subscription.entity.SubscriptionWorkbook;

import org.springframework.stereotype.Repository;

@Repository
public class SubscriptionWorkbookDaoJpa extends BaseDaoJpa<SubscriptionWorkbook> implements ISubscriptionWorkbookDao {

    protected SubscriptionWorkbookDaoJpa() {
        super(SubscriptionWorkbook.class);
    }

    @Override
    public void deleteBySubscriptionId(int subscriptionId) {
        // Flush pending changes first, because the bulk DELETE acts on the database directly, not
        // on managed entities.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM SubscriptionWorkbook sw WHERE sw.subscription.id = :subscriptionId")
                .setParameter("subscriptionId", subscriptionId).executeUpdate();
    }
}
