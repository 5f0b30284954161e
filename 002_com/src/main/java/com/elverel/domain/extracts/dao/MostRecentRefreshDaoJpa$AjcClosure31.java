/*
 * Lets around advice resume the collection-and-int getDatasourceEventSuccesses overload through
 * getDatasourceEventSuccesses_aroundBody30.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure31 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure31(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Every value, the receiver included, comes from state; state[2] is unboxed to int, and a
		// null there becomes 0.
		return MostRecentRefreshDaoJpa.getDatasourceEventSuccesses_aroundBody30((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
