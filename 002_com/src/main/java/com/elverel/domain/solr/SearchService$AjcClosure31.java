/*
 * Defers SearchService.getProjectIdToLensCountMap_aroundBody30 behind an AroundClosure whose state
 * supplies all arguments.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure31 extends AroundClosure
{
	public SearchService$AjcClosure31(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Four slots are read in order: service, user, FilterParams, JoinPoint. The body's return
		// value comes back unchanged.
		return SearchService.getProjectIdToLensCountMap_aroundBody30((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
