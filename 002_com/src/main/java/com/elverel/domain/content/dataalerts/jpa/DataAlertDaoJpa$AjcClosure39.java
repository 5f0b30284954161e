/*
 * Replays getDataAlertById through getDataAlertById_aroundBody38, reading the target and both ids
 * from the captured array and ignoring run's own arguments.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure39 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure39(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		// Both ids are unboxed to int, so the body receives primitives even though the array
		// stores objects.
		int dataAlertId = Conversions.intValue(state[2]);
		JoinPoint joinPoint = (JoinPoint)state[3];
		return DataAlertDaoJpa.getDataAlertById_aroundBody38(dao, siteId, dataAlertId, joinPoint);
	}
}
