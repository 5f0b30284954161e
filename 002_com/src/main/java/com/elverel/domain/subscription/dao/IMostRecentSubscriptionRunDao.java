/*
 * Declares data access for MostRecentSubscriptionRun records, adding a lookup by subscription id
 * to the inherited operations.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.subscription.entity.MostRecentSubscriptionRun;

public interface IMostRecentSubscriptionRunDao extends IBaseDao<MostRecentSubscriptionRun>
{

	MostRecentSubscriptionRun findBySubscriptionId(int subscriptionId);

}
