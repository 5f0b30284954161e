/*
 * Lets around advice resume the Integer, int, Integer getDatasourceEventFailures overload through
 * getDatasourceEventFailures_aroundBody34, from state alone.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure35 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure35(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] is the receiver; run does not read its args, and state[2] goes through
		// Conversions.intValue.
		return MostRecentRefreshDaoJpa.getDatasourceEventFailures_aroundBody34((MostRecentRefreshDaoJpa) state[0], (Integer) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
