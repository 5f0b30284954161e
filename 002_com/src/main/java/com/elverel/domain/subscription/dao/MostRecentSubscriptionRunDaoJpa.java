/*
 * Spring repository reading MostRecentSubscriptionRun entities through BaseDaoJpa, with one query
 * keyed by subscription id.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.subscription.entity.MostRecentSubscriptionRun;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MostRecentSubscriptionRunDaoJpa extends BaseDaoJpa<MostRecentSubscriptionRun> implements IMostRecentSubscriptionRunDao
{

	protected MostRecentSubscriptionRunDaoJpa()
	{
		super(MostRecentSubscriptionRun.class);
	}

	/**
	 * Runs in a read-only transaction; noRollbackFor = Exception.class keeps an escaping exception
	 * from marking it for rollback. The single-result query binds subscriptionId to ?1.
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
    public MostRecentSubscriptionRun findBySubscriptionId(int subscriptionId)
	{
		return queryForSingleResult("SELECT event FROM MostRecentSubscriptionRun event WHERE event.subscriptionId = ?1", subscriptionId);
	}
}
