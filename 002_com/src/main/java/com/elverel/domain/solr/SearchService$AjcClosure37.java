/*
 * Wraps SearchService.getProjectIdToMetricCountMap_aroundBody36 in an AroundClosure, deferring it
 * until around advice proceeds.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure37 extends AroundClosure
{
	/**
	 * Passes the array to AroundClosure, which stores it in the state field that run reads. The
	 * slot order must match run's casts.
	 */
	public SearchService$AjcClosure37(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		return SearchService.getProjectIdToMetricCountMap_aroundBody36((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
