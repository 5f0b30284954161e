/*
 * Holds the arguments of a destroyHiddenCustomizedViewsIfOrphaned call and, when run, invokes
 * destroyHiddenCustomizedViewsIfOrphaned_aroundBody46 with them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure47 extends
		AroundClosure {
	public CustomizedViewDataService$AjcClosure47(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is taken from state[0], and slots 1 and 2 are both unboxed to int.
		CustomizedViewDataService
				.destroyHiddenCustomizedViewsIfOrphaned_aroundBody46(
						(CustomizedViewDataService) state[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
