/*
 * Lets around advice resume the Collection-taking getWorkbookEventFailures call through
 * getWorkbookEventFailures_aroundBody14, using stored state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure15 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is state[0], so the instance captured at construction is used whatever run
		// receives.
		return MostRecentRefreshDaoJpa.getWorkbookEventFailures_aroundBody14((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
