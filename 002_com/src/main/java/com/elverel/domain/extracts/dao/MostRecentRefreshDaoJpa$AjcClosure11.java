/*
 * Lets around advice resume a getWorkbookEventFailures call whose leading arguments are an
 * Integer, an int and an Integer.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure11 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is taken from state[0]; Conversions.intValue unboxes state[2] and gives 0
		// when it is null.
		return MostRecentRefreshDaoJpa.getWorkbookEventFailures_aroundBody10((MostRecentRefreshDaoJpa) state[0], (Integer) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
