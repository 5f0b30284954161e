/*
 * Replays getDataAlertIdsByLastCheckedTime through getDataAlertIdsByLastCheckedTime_aroundBody18,
 * taking target, site id, time window, id cap and join point from the array captured at
 * construction.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure19 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure19(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		int startTime = Conversions.intValue(state[2]);
		int endTime = Conversions.intValue(state[3]);
		int maxIds = Conversions.intValue(state[4]);
		JoinPoint joinPoint = (JoinPoint)state[5];
		// Whatever the body returns goes back unchanged as the value of the advice's proceed call.
		return DataAlertDaoJpa.getDataAlertIdsByLastCheckedTime_aroundBody18(dao, siteId, startTime, endTime, maxIds, joinPoint);
	}
}
