/*
 * Holds the arguments of a deleteCustomizedViewsByUser call and, when run, invokes
 * deleteCustomizedViewsByUser_aroundBody36 with them.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure37 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure37(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is read from run's argument array, and the int in slot 2 is unboxed with
		// Conversions.intValue.
		CustomizedViewDataService
				.deleteCustomizedViewsByUser_aroundBody36(
						(CustomizedViewDataService) ajc$this_$aroundClosure[0],
						(IAuthenticatedUser) state[1],
						Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// The body returns nothing, so run returns null.
		return null;
	}
}
