/*
 * Lets around advice invoke SearchService.getLenses_aroundBody14 through run, using arguments
 * fixed in the state array at construction.
 */
package com.elverel.domain.solr;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchService$AjcClosure15 extends AroundClosure
{
	public SearchService$AjcClosure15(Object[] state)
	{
		super(state);
	}

	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// An array shorter than six slots fails here with ArrayIndexOutOfBoundsException, while
		// null slots pass the casts untouched.
		return SearchService.getLenses_aroundBody14((SearchService)state[0], (IAuthenticatedUser)state[1], (FilterParams)state[2], (List)state[3], (PagingParams)state[4], (JoinPoint)state[5]);
	}
}
