/*
 * Packages a call to SearchService.getDatasources_aroundBody60 as an AroundClosure for around
 * advice to proceed into.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure61 extends AroundClosure
{
	public SearchService$AjcClosure61(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Uses the same six-slot order as the other paged closures: service, user, filter, list,
		// paging, JoinPoint. The result is passed back directly.
		return SearchService.getDatasources_aroundBody60((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (List)state[3], (PagingParams)state[4], (JoinPoint)state[5]);
	}
}
