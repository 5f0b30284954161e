/*
 * Lets around advice resume a getWorkbookEventSuccesses call from the collection and join point
 * kept in state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshDaoJpa$AjcClosure5 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; state[1] and state[2] supply the rest.
		return MostRecentRefreshDaoJpa.getWorkbookEventSuccesses_aroundBody4((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], (JoinPoint) state[2]);
	}
}
