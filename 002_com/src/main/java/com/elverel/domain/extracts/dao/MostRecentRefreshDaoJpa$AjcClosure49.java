/*
 * Lets around advice resume the getDatasourceEventFailures overload that takes a collection, an
 * int, an Integer and an IUser.
 */
package com.elverel.domain.extracts.dao;

import com.elverel.domain.user.IUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure49 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure49(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; the join point sits at state[5], after the IUser at
		// state[4], matching the body's parameter order.
		return MostRecentRefreshDaoJpa.getDatasourceEventFailures_aroundBody48((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], Conversions.intValue(state[2]), (Integer) state[3], (IUser) state[4], (JoinPoint) state[5]);
	}
}
