/*
 * Lets around advice resume the getDatasourceEventFailures overload that takes an IUser, an int
 * and an Integer.
 */
package com.elverel.domain.extracts.dao;

import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure37 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure37(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; state[1] is cast to IUser and state[2] is unboxed to
		// int, with null giving 0.
		return MostRecentRefreshDaoJpa.getDatasourceEventFailures_aroundBody36((MostRecentRefreshDaoJpa) args[0], (IUser) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
