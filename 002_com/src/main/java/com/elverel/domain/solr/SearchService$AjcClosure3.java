/*
 * Wraps SearchService.rebuildIndexes_aroundBody2 in an AroundClosure so around advice can trigger
 * it through run.
 */
package com.elverel.domain.solr;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure3 extends AroundClosure
{
	public SearchService$AjcClosure3(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Slots are read in the order service, user, progress handler, JoinPoint. Run then yields
		// null, because no value from this call is passed on.
		SearchService.rebuildIndexes_aroundBody2((SearchService)state[0], (IAuthenticatedUser)state[1], (IJobProgressHandler)state[2], (JoinPoint)state[3]);
		return null;
	}
}
