/*
 * Holds the arguments for SearchService.getMetrics_aroundBody10 in an AroundClosure and replays
 * them when advice proceeds.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure11 extends AroundClosure
{
	public SearchService$AjcClosure11(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The six state slots must follow this order: service, user, filter, list, paging,
		// JoinPoint. The body's result is returned unchanged.
		return SearchService.getMetrics_aroundBody10((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (List)state[3], (PagingParams)state[4], (JoinPoint)state[5]);
	}
}
