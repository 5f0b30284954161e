/*
 * Holds the arguments of a destroyCustomizedView call and, when run, invokes
 * destroyCustomizedView_aroundBody32 with them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure33 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure33(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// Both state[0] and state[1] are cast to the service type, and slot 2 is unboxed to an
		// int.
		CustomizedViewDataService.destroyCustomizedView_aroundBody32(
				(CustomizedViewDataService) state[0],
				(CustomizedViewDataService) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// The body returns nothing, so run hands null back.
		return null;
	}
}
