/*
 * Lets around advice resume the IUser-based getDatasourceEventFailures overload through
 * getDatasourceEventFailures_aroundBody38.
 */
package com.elverel.domain.extracts.dao;

import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure39 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure39(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Here state[0] is the receiver, so the instance captured at construction is called
		// regardless of run's args.
		return MostRecentRefreshDaoJpa.getDatasourceEventFailures_aroundBody38((MostRecentRefreshDaoJpa) state[0], (IUser) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
