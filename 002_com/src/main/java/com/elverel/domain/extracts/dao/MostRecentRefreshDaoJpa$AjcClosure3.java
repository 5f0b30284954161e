/*
 * Lets around advice resume getSuccessesForWorkbooks through getSuccessesForWorkbooks_aroundBody2
 * from the collection, list and join point held in state.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshDaoJpa$AjcClosure3 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is state[0], so the args passed to run are not read.
		return MostRecentRefreshDaoJpa.getSuccessesForWorkbooks_aroundBody2((MostRecentRefreshDaoJpa) state[0], (Collection) state[1], (List) state[2], (JoinPoint) state[3]);
	}
}
