/*
 * Holds the arguments of a single-int destroyCustomizedView call and, when run, invokes
 * destroyCustomizedView_aroundBody42 with them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure43 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure43(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service comes from state[0], the int from state[1] and the join point from state[2].
		CustomizedViewDataService.destroyCustomizedView_aroundBody42(
				(CustomizedViewDataService) state[0],
				Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return null;
	}
}
