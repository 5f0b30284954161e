/*
 * Packages a call to SearchService.syncIndexes_aroundBody0 as an AspectJ AroundClosure, so around
 * advice can run it later.
 */
package com.elverel.domain.solr;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure1 extends AroundClosure
{
	public SearchService$AjcClosure1(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Slots are read by position: service, user, progress handler, then JoinPoint. A wrong
		// type in any slot throws ClassCastException.
		return SearchService.syncIndexes_aroundBody0((SearchService)state[0], (IAuthenticatedUser)state[1], (IJobProgressHandler)state[2], (JoinPoint)state[3]);
	}
}
