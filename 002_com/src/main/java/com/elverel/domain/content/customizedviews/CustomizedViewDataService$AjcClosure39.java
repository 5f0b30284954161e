/*
 * Holds the arguments of a deleteCustomizedViewsByUser call and, when run, invokes
 * deleteCustomizedViewsByUser_aroundBody38 with them.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure39 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure39(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// Here the service comes from state[0], and the int in slot 2 is unboxed with
		// Conversions.intValue.
		CustomizedViewDataService
				.deleteCustomizedViewsByUser_aroundBody38(
						(CustomizedViewDataService) state[0],
						(IAuthenticatedUser) state[1],
						Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// The body returns nothing, so run returns null.
		return null;
	}
}
