/*
 * Holds the arguments of a getVisibleCustomizedViews call and, when run, passes them to
 * getVisibleCustomizedViews_aroundBody26 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure27 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure27(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service comes from state[0]; the Integer is cast, not unboxed, so it may stay null.
		return CustomizedViewDataService
				.getVisibleCustomizedViews_aroundBody26((CustomizedViewDataService) state[0], (IAuthenticatedUser) state[1], 
						(Integer) state[2], (JoinPoint) state[3]);
	}
}
