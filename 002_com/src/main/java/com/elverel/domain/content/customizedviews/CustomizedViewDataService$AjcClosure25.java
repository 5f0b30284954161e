/*
 * Holds the arguments of a getVisibleCustomizedViews call and, when run, passes them to
 * getVisibleCustomizedViews_aroundBody24 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure25 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure25(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is read from run's argument array; the user and the Integer come from state
		// slots 1 and 2.
		return CustomizedViewDataService
				.getVisibleCustomizedViews_aroundBody24((CustomizedViewDataService) ajc$this_$aroundClosure[0], (IAuthenticatedUser) state[1], 
						(Integer) state[2], (JoinPoint) state[3]);
	}
}
