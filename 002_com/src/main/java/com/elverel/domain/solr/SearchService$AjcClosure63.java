/*
 * Defers SearchService.getDataConnections_aroundBody62 in an AroundClosure, taking every argument
 * from the state array given at construction.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure63 extends AroundClosure
{
	public SearchService$AjcClosure63(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// A short array throws ArrayIndexOutOfBoundsException, and a mistyped slot throws
		// ClassCastException, before the body begins.
		return SearchService.getDataConnections_aroundBody62((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (List)state[3], (PagingParams)state[4], (JoinPoint)state[5]);
	}
}
