/*
 * Lets around advice run SearchService.getTagToWorkbookCountMap_aroundBody40 through run, with
 * arguments kept in state.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure41 extends AroundClosure
{
	public SearchService$AjcClosure41(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Slots are service, user, FilterParams and JoinPoint. A mismatched type throws
		// ClassCastException before the body runs.
		return SearchService.getTagToWorkbookCountMap_aroundBody40((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
