/*
 * Declares data access for SubscriptionView records, adding removal of the records linked to one
 * subscription id.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.subscription.entity.SubscriptionView;

public interface ISubscriptionViewDao extends IBaseDao<SubscriptionView>
{
	public void deleteBySubscriptionId(int subscriptionId);
}
