/*
 * Replays getDataAlerts with a workbook id and last-checked time by casting each captured slot
 * back to its type and calling the static body method.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure13 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure13(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		// Slots 1 to 3 hold the call's arguments in order and slot 4 the join point; a different
		// layout makes these reads or the cast below fail.
		int siteId = Conversions.intValue(state[1]);
		int wbId = Conversions.intValue(state[2]);
		int lastCheckedTime = Conversions.intValue(state[3]);
		JoinPoint joinPoint = (JoinPoint)state[4];
		return DataAlertDaoJpa.getDataAlerts_aroundBody12(dao, siteId, wbId, lastCheckedTime, joinPoint);
	}
}
