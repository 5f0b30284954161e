/*
 * Declares data access for SubscriptionCustomizedView records, adding removal of every record tied
 * to one subscription id.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.subscription.entity.SubscriptionCustomizedView;

public interface ISubscriptionCustomizedViewDao extends IBaseDao<SubscriptionCustomizedView>
{
	public void deleteBySubscriptionId(int subscriptionId);
}
