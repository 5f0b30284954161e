/*
 * Spring repository for SubscriptionCustomizedView entities that adds a bulk JPQL delete of the
 * records belonging to one subscription.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.subscription.entity.SubscriptionCustomizedView;

import org.springframework.stereotype.Repository;

@Repository
public class SubscriptionCustomizedViewDaoJpa extends BaseDaoJpa<SubscriptionCustomizedView>
		implements ISubscriptionCustomizedViewDao
{
	protected SubscriptionCustomizedViewDaoJpa()
	{
		super(SubscriptionCustomizedView.class);
	}

	@Override
	public void deleteBySubscriptionId(int subscriptionId)
	{
		final String jpql = "DELETE FROM SubscriptionCustomizedView scv WHERE scv.subscription.id = :subscriptionId";
		// Flushes pending changes first, because a bulk JPQL delete runs directly in the database
		// and skips the persistence context; entities already loaded are not updated by it.
		m_entityManager.flush();
		m_entityManager.createQuery(jpql)
					   .setParameter("subscriptionId", subscriptionId)
					   .executeUpdate();
	}
}
