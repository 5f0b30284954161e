/*
 * Declares data access for SubscriptionMessage records, adding a bulk delete by message ids that
 * returns an int and can throw the checked NotFoundException.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.subscription.entity.SubscriptionMessage;

import java.util.Collection;

public interface ISubscriptionMessageDao extends IBaseDao<SubscriptionMessage>
{
	public int deleteMessages(Collection<Integer> subscriptionMessageIds) throws NotFoundException;
}
