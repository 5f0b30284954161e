/*
 * Lets around advice run SearchService.getProjectIdToDataRoleCountMap_aroundBody28 later, using
 * arguments stored when the closure is built.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure29 extends AroundClosure
{
	public SearchService$AjcClosure29(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Slot 0 must hold a SearchService, or the cast throws ClassCastException before the body
		// starts.
		return SearchService.getProjectIdToDataRoleCountMap_aroundBody28((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
