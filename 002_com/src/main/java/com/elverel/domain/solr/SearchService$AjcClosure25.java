/*
 * Captures arguments for SearchService.getProjectIdToWorkbookCountMap_aroundBody24 and replays
 * them when around advice calls run.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure25 extends AroundClosure
{
	public SearchService$AjcClosure25(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Expects four slots: service, user, FilterParams and JoinPoint. Whatever the body returns
		// is passed straight back.
		return SearchService.getProjectIdToWorkbookCountMap_aroundBody24((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
