/*
 * Wraps a deleteByRemoteId call so AspectJ around advice can carry it out later through run.
 */
package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecommendationsWorkbookDaoJpa$AjcClosure5 extends AroundClosure {

	public RecommendationsWorkbookDaoJpa$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The remote id is turned back into an int from state[1], and run returns null because the
		// delete has no result.
		RecommendationsWorkbookDaoJpa.deleteByRemoteId_aroundBody4((RecommendationsWorkbookDaoJpa) args[0],
				Conversions.intValue(state[1]));
		return null;
	}
}
