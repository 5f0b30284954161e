/*
 * Lets around advice resume the single-collection getDatasourceEventSuccesses call from stored
 * state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshDaoJpa$AjcClosure25 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure25(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; state[1] is the collection and state[2] the join point.
		return MostRecentRefreshDaoJpa.getDatasourceEventSuccesses_aroundBody24((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], (JoinPoint) state[2]);
	}
}
