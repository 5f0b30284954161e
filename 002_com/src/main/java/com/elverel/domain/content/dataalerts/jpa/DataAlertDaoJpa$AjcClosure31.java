/*
 * Replays findIdsOwnedByUserIds through findIdsOwnedByUserIds_aroundBody30, taking the target as
 * well as the user ids and paging values from the captured array.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure31 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure31(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		// Only Collection is required here, so either a list or a set of ids passes the cast.
		Collection userIds = (Collection)state[1];
		int startIndex = Conversions.intValue(state[2]);
		int pageSize = Conversions.intValue(state[3]);
		JoinPoint joinPoint = (JoinPoint)state[4];
		return DataAlertDaoJpa.findIdsOwnedByUserIds_aroundBody30(dao, userIds, startIndex, pageSize, joinPoint);
	}
}
