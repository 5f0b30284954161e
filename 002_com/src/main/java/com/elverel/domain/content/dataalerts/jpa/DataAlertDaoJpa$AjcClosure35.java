/*
 * Replays getDataAlertByLuid through getDataAlertByLuid_aroundBody34 with the target, site id,
 * luid and join point all read from the array stored at construction.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure35 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure35(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		// A slot holding anything but a String or null makes this cast throw ClassCastException.
		String luid = (String)state[2];
		JoinPoint joinPoint = (JoinPoint)state[3];
		return DataAlertDaoJpa.getDataAlertByLuid_aroundBody34(dao, siteId, luid, joinPoint);
	}
}
