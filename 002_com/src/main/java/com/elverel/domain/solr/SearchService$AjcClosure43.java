/*
 * Holds a pending call to SearchService.getTagToViewCountMap_aroundBody42 for around advice to
 * trigger.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure43 extends AroundClosure
{
	public SearchService$AjcClosure43(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Reads the four captured slots by position and returns whatever the body returns.
		return SearchService.getTagToViewCountMap_aroundBody42((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (JoinPoint)state[3]);
	}
}
