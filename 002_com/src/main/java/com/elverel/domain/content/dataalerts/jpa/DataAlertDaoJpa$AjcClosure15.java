/*
 * Replays getDataAlerts with a workbook id and last-checked time through
 * getDataAlerts_aroundBody14 when around advice proceeds.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure15 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure15(Object[] state) { super(state); }
	/**
	 * The array passed to run is never read, so every value, the target included, is the one
	 * stored at construction.
	 */
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		int wbId = Conversions.intValue(state[2]);
		int lastCheckedTime = Conversions.intValue(state[3]);
		JoinPoint joinPoint = (JoinPoint)state[4];
		return DataAlertDaoJpa.getDataAlerts_aroundBody14(dao, siteId, wbId, lastCheckedTime, joinPoint);
	}
}
