/*
 * Holds the arguments of the getVisibleCustomizedViews overload that takes paging parameters and,
 * when run, passes them to getVisibleCustomizedViews_aroundBody30 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure31 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure31(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service comes from state[0]; slot 2 is unboxed with Conversions.intValue, and the
		// two List slots are passed on as raw List values.
		return CustomizedViewDataService
				.getVisibleCustomizedViews_aroundBody30((CustomizedViewDataService) state[0], (IAuthenticatedUser) state[1], 
						Conversions.intValue(state[2]), (List) state[3], (PagingParams) state[4], (List) state[5], (JoinPoint) state[6]);
	}
}
