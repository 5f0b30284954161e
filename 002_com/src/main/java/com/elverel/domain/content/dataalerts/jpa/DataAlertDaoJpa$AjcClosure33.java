/*
 * Replays getDataAlertByLuid for around advice, passing the site id and luid string from the
 * captured array with the target read from run's arguments.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure33 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure33(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		int siteId = Conversions.intValue(state[1]);
		// A null luid passes the cast and reaches the body unchanged.
		String luid = (String)state[2];
		JoinPoint joinPoint = (JoinPoint)state[3];
		return DataAlertDaoJpa.getDataAlertByLuid_aroundBody32(dao, siteId, luid, joinPoint);
	}
}
