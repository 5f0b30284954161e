/*
 * Wraps SearchService.getMaxStatsMap_aroundBody56 in an AroundClosure. Its state adds a
 * ContentType and a Collection to the usual service, user and filter.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure57 extends AroundClosure
{
	public SearchService$AjcClosure57(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Slots 3 and 4 hold the ContentType and a raw Collection, and the JoinPoint follows in
		// slot 5.
		return SearchService.getMaxStatsMap_aroundBody56((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (ContentType)state[3], (Collection)state[4], (JoinPoint)state[5]);
	}
}
