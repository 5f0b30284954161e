/*
 * Holds the arguments of a findCustomizedView call and, when run, hands them to
 * findCustomizedView_aroundBody10 and returns what that body yields.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure11 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service comes from state[0], and Conversions.intValue unboxes slot 2 to the int the
		// body expects.
		return CustomizedViewDataService.findCustomizedView_aroundBody10(
				(CustomizedViewDataService) state[0],
				(IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
	}
}
