/*
 * Replays findIdsOwnedByUserIds for around advice: a user id collection and paging values are
 * unpacked from the captured array and passed on with the target from run's arguments.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure29 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure29(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		Collection userIds = (Collection)state[1];
		// startIndex and pageSize are forwarded as given; the closure makes no range check, so
		// zero or negative values reach the body.
		int startIndex = Conversions.intValue(state[2]);
		int pageSize = Conversions.intValue(state[3]);
		JoinPoint joinPoint = (JoinPoint)state[4];
		return DataAlertDaoJpa.findIdsOwnedByUserIds_aroundBody28(dao, userIds, startIndex, pageSize, joinPoint);
	}
}
