/*
 * Gives around advice a callable handle on SearchService.getProjectsNames_aroundBody18, with
 * arguments taken from stored state.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure19 extends AroundClosure
{
	public SearchService$AjcClosure19(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		// Copying the field reference into a local keeps the long call below readable. The array
		// itself is shared, not copied.
		Object[] state = this.state;
		return SearchService.getProjectsNames_aroundBody18((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (List)state[3], (PagingParams)state[4], (JoinPoint)state[5]);
	}
}
