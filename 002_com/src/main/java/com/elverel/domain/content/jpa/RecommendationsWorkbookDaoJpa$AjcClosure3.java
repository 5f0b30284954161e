/*
 * Wraps a findByRemoteId call so AspectJ around advice can carry it out later through run.
 */
package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecommendationsWorkbookDaoJpa$AjcClosure3 extends AroundClosure {

	public RecommendationsWorkbookDaoJpa$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions.intValue turns the remote id stored as an object in state[1] back into an
		// int before the call.
		return RecommendationsWorkbookDaoJpa.findByRemoteId_aroundBody2((RecommendationsWorkbookDaoJpa) args[0],
				Conversions.intValue(state[1]));
	}
}
