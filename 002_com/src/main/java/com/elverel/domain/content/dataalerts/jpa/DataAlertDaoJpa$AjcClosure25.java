/*
 * Replays getOrphanedCustomizedViews for around advice, passing a process count limit and a list
 * of process ids to the static body with the target taken from run's arguments.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure25 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure25(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		// This call carries no site id, so slot 1 holds the process count and slot 2 the id list.
		int maxProcessCount = Conversions.intValue(state[1]);
		List crashedProcessIds = (List)state[2];
		JoinPoint joinPoint = (JoinPoint)state[3];
		return DataAlertDaoJpa.getOrphanedCustomizedViews_aroundBody24(dao, maxProcessCount, crashedProcessIds, joinPoint);
	}
}
