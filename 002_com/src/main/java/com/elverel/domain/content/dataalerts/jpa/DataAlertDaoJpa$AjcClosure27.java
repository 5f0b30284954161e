/*
 * Replays getOrphanedCustomizedViews through getOrphanedCustomizedViews_aroundBody26 using only
 * the captured array: target, process count, id list and join point.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure27 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure27(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int maxProcessCount = Conversions.intValue(state[1]);
		// The cast checks only that the slot is a List; the element type is not checked at this
		// point.
		List crashedProcessIds = (List)state[2];
		JoinPoint joinPoint = (JoinPoint)state[3];
		return DataAlertDaoJpa.getOrphanedCustomizedViews_aroundBody26(dao, maxProcessCount, crashedProcessIds, joinPoint);
	}
}
