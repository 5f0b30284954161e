/*
 * Holds the captured arguments of a getSuccessesForWorkbooks call so that around advice can resume
 * it later through run.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshDaoJpa$AjcClosure1 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from the args given to run, not from state[0]; state[1..3] supply the
		// collection, the list and the join point.
		return MostRecentRefreshDaoJpa.getSuccessesForWorkbooks_aroundBody0((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], (List) state[2], (JoinPoint) state[3]);
	}
}
