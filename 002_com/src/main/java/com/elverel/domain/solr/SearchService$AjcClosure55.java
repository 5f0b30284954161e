/*
 * Defers SearchService.getTagToDataConnectionCountMap_aroundBody54 inside an AroundClosure for
 * around advice.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure55 extends AroundClosure
{
	/**
	 * AroundClosure stores the state once, and run later reads service, user, FilterParams and
	 * JoinPoint from it in that order.
	 */
	public SearchService$AjcClosure55(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		return SearchService.getTagToDataConnectionCountMap_aroundBody54((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
