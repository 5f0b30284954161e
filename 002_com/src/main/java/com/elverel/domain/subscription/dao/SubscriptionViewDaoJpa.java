/*
 * Removes every view link of one subscription with a single JPQL bulk DELETE, matching rows
 * through their subscription reference.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.subscription.entity.SubscriptionView;

import org.springframework.stereotype.Repository;

@Repository
public class SubscriptionViewDaoJpa extends BaseDaoJpa<SubscriptionView> implements ISubscriptionViewDao {

    protected SubscriptionViewDaoJpa() {
        super(SubscriptionView.class);
    }

    @Override
    public void deleteBySubscriptionId(int subscriptionId) {
        // Flush queued inserts and updates first, because the bulk DELETE bypasses the persistence
        // context.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM SubscriptionView sv WHERE sv.subscription.id = :subscriptionId")
                .setParameter("subscriptionId", subscriptionId).executeUpdate();
    }
}
