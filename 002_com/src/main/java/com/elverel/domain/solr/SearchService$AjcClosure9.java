/*
 * An AspectJ AroundClosure that keeps the arguments of one SearchService flows call in its state
 * array and replays them when it is run.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure9 extends AroundClosure
{
	public SearchService$AjcClosure9(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The array passed to run is ignored. The state slots are cast in a fixed order: service,
		// user, filter params, list, paging params and join point.
		return SearchService.getFlows_aroundBody8((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (List)state[3], (PagingParams)state[4], (JoinPoint)state[5]);
	}
}
