/*
 * Replays getDataAlertIdsByLastCheckedTime for around advice: site id, time window and id cap are
 * unpacked from the captured array and passed on with the target from run's arguments.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure17 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure17(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		// These ints are never taken from run's arguments, so advice cannot change them by passing
		// new values to run.
		int siteId = Conversions.intValue(state[1]);
		int startTime = Conversions.intValue(state[2]);
		int endTime = Conversions.intValue(state[3]);
		int maxIds = Conversions.intValue(state[4]);
		JoinPoint joinPoint = (JoinPoint)state[5];
		return DataAlertDaoJpa.getDataAlertIdsByLastCheckedTime_aroundBody16(dao, siteId, startTime, endTime, maxIds, joinPoint);
	}
}
