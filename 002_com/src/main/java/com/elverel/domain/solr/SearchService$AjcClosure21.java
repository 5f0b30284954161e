/*
 * Defers SearchService.getProjectsContentsCounts_aroundBody20 inside an AroundClosure for around
 * advice to run.
 */
package com.elverel.domain.solr;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure21 extends AroundClosure
{
	public SearchService$AjcClosure21(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Four slots are read: service, user, a raw List, then the JoinPoint. No filter or paging
		// arguments apply here.
		return SearchService.getProjectsContentsCounts_aroundBody20((SearchService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
	}
}
