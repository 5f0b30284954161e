/*
 * Wraps SearchService.getConnectionTypeToDataConnectionCountMap_aroundBody50 so around advice can
 * call it through run.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure51 extends AroundClosure
{
	public SearchService$AjcClosure51(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Slot 0 is the SearchService the static body acts on. Slots 1 to 3 carry the user,
		// FilterParams and JoinPoint.
		return SearchService.getConnectionTypeToDataConnectionCountMap_aroundBody50((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
