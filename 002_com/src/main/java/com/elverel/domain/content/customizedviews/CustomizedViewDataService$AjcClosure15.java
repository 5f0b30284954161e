/*
 * Holds the arguments of a findCustomizedViewByLuid call and, when run, passes them to
 * findCustomizedViewByLuid_aroundBody14 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure15 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// Unlike the body 12 closure, this one reads the service from state[0].
		return CustomizedViewDataService.findCustomizedViewByLuid_aroundBody14(
				(CustomizedViewDataService) state[0],
				(IAuthenticatedUser) state[1], (String) state[2],
				(JoinPoint) state[3]);
	}
}
