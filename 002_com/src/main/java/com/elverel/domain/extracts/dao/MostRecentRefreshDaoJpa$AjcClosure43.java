/*
 * Lets around advice resume the collection, int, Integer getDatasourceEventFailures overload
 * through getDatasourceEventFailures_aroundBody42.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure43 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure43(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// All five values, including the receiver at state[0], come from stored state; a null at
		// state[2] becomes 0.
		return MostRecentRefreshDaoJpa.getDatasourceEventFailures_aroundBody42((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
