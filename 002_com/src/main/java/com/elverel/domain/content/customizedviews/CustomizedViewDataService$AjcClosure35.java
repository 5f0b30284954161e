/*
 * Holds the arguments of a destroyCustomizedView call and, when run, invokes
 * destroyCustomizedView_aroundBody34 with them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure35 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure35(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// As in the body 32 closure, slots 0 and 1 are both cast to the service type, and slot 2
		// becomes an int.
		CustomizedViewDataService.destroyCustomizedView_aroundBody34(
				(CustomizedViewDataService) state[0],
				(CustomizedViewDataService) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// Nothing is returned by the body, so run yields null.
		return null;
	}
}
