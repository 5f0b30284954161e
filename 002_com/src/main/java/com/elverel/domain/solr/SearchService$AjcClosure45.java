/*
 * Wraps SearchService.getTagToFlowCountMap_aroundBody44 in an AroundClosure, so its execution
 * waits for around advice.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure45 extends AroundClosure
{
	public SearchService$AjcClosure45(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The JoinPoint in slot 3 is handed through to the body as its final argument.
		return SearchService.getTagToFlowCountMap_aroundBody44((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
