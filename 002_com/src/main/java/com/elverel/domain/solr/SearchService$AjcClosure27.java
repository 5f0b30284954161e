/*
 * Holds a pending call to SearchService.getProjectIdToFlowCountMap_aroundBody26 in an
 * AroundClosure, ready for around advice.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure27 extends AroundClosure
{
	public SearchService$AjcClosure27(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The JoinPoint rides in the last slot, after service, user and FilterParams. Reordering
		// the array breaks these casts.
		return SearchService.getProjectIdToFlowCountMap_aroundBody26((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
