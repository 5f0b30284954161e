/*
 * Captures arguments for SearchService.getTagToMetricCountMap_aroundBody46 and replays them once
 * around advice proceeds.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure47 extends AroundClosure
{
	public SearchService$AjcClosure47(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Expects service, user, FilterParams and JoinPoint in slots 0 through 3.
		return SearchService.getTagToMetricCountMap_aroundBody46((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
