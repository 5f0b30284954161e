/*
 * Holds arguments for SearchService.getProjectIdToDatasourceCountMap_aroundBody34 and invokes it
 * when around advice calls run.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure35 extends AroundClosure
{
	public SearchService$AjcClosure35(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// A state array with fewer than four slots raises ArrayIndexOutOfBoundsException here
		// instead of reaching the body.
		return SearchService.getProjectIdToDatasourceCountMap_aroundBody34((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
