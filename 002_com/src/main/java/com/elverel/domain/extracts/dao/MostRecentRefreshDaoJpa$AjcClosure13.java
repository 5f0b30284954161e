/*
 * Lets around advice resume the Collection-taking getWorkbookEventFailures call using the
 * arguments stored at construction.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure13 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0] given to run, while the collection, int, Integer and
		// join point come from state; a wrong type in state throws ClassCastException.
		return MostRecentRefreshDaoJpa.getWorkbookEventFailures_aroundBody12((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
