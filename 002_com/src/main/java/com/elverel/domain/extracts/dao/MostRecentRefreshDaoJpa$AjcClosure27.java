/*
 * Lets around advice resume getDatasourceEventSuccesses through
 * getDatasourceEventSuccesses_aroundBody26 using only stored state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshDaoJpa$AjcClosure27 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure27(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] supplies the receiver, so the args given to run play no part in the call.
		return MostRecentRefreshDaoJpa.getDatasourceEventSuccesses_aroundBody26((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], (JoinPoint) state[2]);
	}
}
