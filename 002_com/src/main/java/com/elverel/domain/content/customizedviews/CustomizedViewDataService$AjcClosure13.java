/*
 * Holds the arguments of a findCustomizedViewByLuid call and, when run, passes them to
 * findCustomizedViewByLuid_aroundBody12 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure13 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is read from run's argument array, so state[0] is not used here.
		return CustomizedViewDataService.findCustomizedViewByLuid_aroundBody12(
				(CustomizedViewDataService) ajc$this_$aroundClosure[0],
				(IAuthenticatedUser) state[1], (String) state[2],
				(JoinPoint) state[3]);
	}
}
