/*
 * Lets around advice resume the getDatasourceEventSuccesses overload that takes a collection and
 * an int.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure29 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure29(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; Conversions.intValue turns state[2] into an int, giving
		// 0 for null and throwing for a non-number.
		return MostRecentRefreshDaoJpa.getDatasourceEventSuccesses_aroundBody28((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
	}
}
