/*
 * Holds arguments for SearchService.getProjectIdToDataConnectionCountMap_aroundBody52 and runs it
 * when around advice proceeds.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure53 extends AroundClosure
{
	public SearchService$AjcClosure53(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Null slots pass the casts unchanged, so any null checks fall to the body. A wrong type
		// throws ClassCastException.
		return SearchService.getProjectIdToDataConnectionCountMap_aroundBody52((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
