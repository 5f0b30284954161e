/*
 * Packages a call to SearchService.getProjectIdToViewCountMap_aroundBody32 so around advice can
 * proceed into it when ready.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure33 extends AroundClosure
{
	public SearchService$AjcClosure33(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// A null FilterParams in slot 2 passes the cast and reaches the body as null.
		return SearchService.getProjectIdToViewCountMap_aroundBody32((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
