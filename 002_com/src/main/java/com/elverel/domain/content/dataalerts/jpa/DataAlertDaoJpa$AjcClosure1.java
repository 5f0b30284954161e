/*
 * Resumes the wrapped getDataAlert call for around advice: run unpacks the saved arguments and
 * hands them to the static body method, returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure1 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure1(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		// Only the target is taken from run's arguments; both ids still come from the captured
		// array.
		int siteId = Conversions.intValue(state[1]);
		int dataAlertId = Conversions.intValue(state[2]);
		JoinPoint joinPoint = (JoinPoint)state[3];
		return DataAlertDaoJpa.getDataAlert_aroundBody0(dao, siteId, dataAlertId, joinPoint);
	}
}
