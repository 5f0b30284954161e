/*
 * Lets around advice resume the collection, int, Integer, IUser getDatasourceEventFailures
 * overload through getDatasourceEventFailures_aroundBody50.
 */
package com.elverel.domain.extracts.dao;

import com.elverel.domain.user.IUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure51 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure51(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from state[0], so the args given to run are not read; a mistyped
		// state entry throws ClassCastException at its cast.
		return MostRecentRefreshDaoJpa.getDatasourceEventFailures_aroundBody50((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], Conversions.intValue(state[2]), (Integer) state[3], (IUser) state[4], (JoinPoint) state[5]);
	}
}
