/*
 * Wraps SearchService.getProjectsImmediateChildProjectsCounts_aroundBody22 so advice can proceed
 * into it through run.
 */
package com.elverel.domain.solr;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure23 extends AroundClosure
{
	public SearchService$AjcClosure23(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The List in slot 2 is cast as a raw type, so its element type is not verified at this
		// point.
		return SearchService.getProjectsImmediateChildProjectsCounts_aroundBody22((SearchService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
	}
}
