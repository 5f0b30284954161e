/*
 * Defers SearchService.getConnectionTypeToDataSourceCountMap_aroundBody48 behind an AroundClosure
 * whose state array supplies its arguments.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure49 extends AroundClosure
{
	public SearchService$AjcClosure49(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Four slots are read in fixed order: service, user, FilterParams, JoinPoint. A shorter
		// array throws ArrayIndexOutOfBoundsException.
		return SearchService.getConnectionTypeToDataSourceCountMap_aroundBody48((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
