/*
 * Replays getDataAlertById for around advice, unpacking the site id and alert id from the captured
 * array and using the target passed in run's arguments.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure37 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure37(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		int siteId = Conversions.intValue(state[1]);
		int dataAlertId = Conversions.intValue(state[2]);
		JoinPoint joinPoint = (JoinPoint)state[3];
		// The result is returned as an Object without a cast, so the advice gets whatever the body
		// produced.
		return DataAlertDaoJpa.getDataAlertById_aroundBody36(dao, siteId, dataAlertId, joinPoint);
	}
}
