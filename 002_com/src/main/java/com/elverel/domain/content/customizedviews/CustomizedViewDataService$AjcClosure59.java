/*
 * Holds the arguments of an updateAccessedAt call and, when run, invokes
 * updateAccessedAt_aroundBody58 with them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure59 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure59(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service comes from state[0], and the int is unboxed from state[1].
		CustomizedViewDataService.updateAccessedAt_aroundBody58(
				(CustomizedViewDataService) state[0],
				Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return null;
	}
}
