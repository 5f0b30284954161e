/*
 * Lets around advice resume the Integer, int, Integer getDatasourceEventFailures overload through
 * getDatasourceEventFailures_aroundBody32.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure33 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure33(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; the two Integer values are passed boxed and may be
		// null, while state[2] is unboxed, so a null there gives 0.
		return MostRecentRefreshDaoJpa.getDatasourceEventFailures_aroundBody32((MostRecentRefreshDaoJpa) args[0], (Integer) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
