/*
 * Holds the arguments of an updateCustomizedView call and, when run, invokes
 * updateCustomizedView_aroundBody50 with them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure51 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure51(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service comes from state[0], and the params from slot 1.
		CustomizedViewDataService
				.updateCustomizedView_aroundBody50(
						(CustomizedViewDataService) state[0],
						(CustomizedViewParams) state[1], (JoinPoint) state[2]);
		return null;
	}
}
