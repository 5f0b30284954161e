/*
 * Adds only a removal keyed by subscription id to the inherited IBaseDao operations.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.subscription.entity.SubscriptionWorkbook;

/**
 * DAO for SubscriptionWorkbook domain objects
 */
public interface ISubscriptionWorkbookDao extends IBaseDao<SubscriptionWorkbook>
{
	public void deleteBySubscriptionId(int subscriptionId);
}
