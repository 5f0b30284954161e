/*
 * Replays getDataAlert through getDataAlert_aroundBody2, taking target, site id, alert id and join
 * point from the array captured at construction.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure3 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure3(Object[] state) { super(state); }
	/**
	 * The _state parameter is never read, so values passed to run cannot change the call.
	 */
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		int dataAlertId = Conversions.intValue(state[2]);
		JoinPoint joinPoint = (JoinPoint)state[3];
		return DataAlertDaoJpa.getDataAlert_aroundBody2(dao, siteId, dataAlertId, joinPoint);
	}
}
