/*
 * Defers SearchService.getOwnerNamesWithCounts_aroundBody38 in an AroundClosure. Unlike the other
 * closures here, it also carries a SearchIndexEntityType argument.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure39 extends AroundClosure
{
	public SearchService$AjcClosure39(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Seven slots are read: service, user, entity type, filter, list, paging, JoinPoint. The
		// entity type sits before the filter, so inserting a slot shifts every later index.
		return SearchService.getOwnerNamesWithCounts_aroundBody38((SearchService)state[0], (IAuthenticatedUser)state[1], (SearchIndexEntityType)state[2], (FilterParams)state[3], (List)state[4], (PagingParams)state[5], (JoinPoint)state[6]);
	}
}
