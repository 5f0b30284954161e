/*
 * Holds the arguments of the getVisibleCustomizedViews overload that takes paging parameters and,
 * when run, passes them to getVisibleCustomizedViews_aroundBody28 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure29 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure29(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is read from run's argument array; state[2] is unboxed to an int, and slots
		// 3 to 5 carry two raw List values and the paging parameters.
		return CustomizedViewDataService
				.getVisibleCustomizedViews_aroundBody28((CustomizedViewDataService) ajc$this_$aroundClosure[0], (IAuthenticatedUser) state[1], 
						Conversions.intValue(state[2]), (List) state[3], (PagingParams) state[4], (List) state[5], (JoinPoint) state[6]);
	}
}
