/*
 * Lets around advice resume a getWorkbookEvent call that takes an int, an Integer, a boolean and
 * an Integer.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure53 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure53(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; Conversions turns state[1] into an int and state[3]
		// into a boolean, so nulls give 0 and false.
		return MostRecentRefreshDaoJpa.getWorkbookEvent_aroundBody52((MostRecentRefreshDaoJpa) args[0], Conversions.intValue(state[1]), (Integer) state[2], Conversions.booleanValue(state[3]), (Integer) state[4], (JoinPoint) state[5]);
	}
}
