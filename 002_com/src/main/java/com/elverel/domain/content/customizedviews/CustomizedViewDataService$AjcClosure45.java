/*
 * Holds the arguments of a destroyHiddenCustomizedViewsIfOrphaned call and, when run, invokes
 * destroyHiddenCustomizedViewsIfOrphaned_aroundBody44 with them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure45 extends
		AroundClosure {
	public CustomizedViewDataService$AjcClosure45(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// Slots 1 and 2 are both unboxed to int, and the service comes from run's argument array.
		CustomizedViewDataService
				.destroyHiddenCustomizedViewsIfOrphaned_aroundBody44(
						(CustomizedViewDataService) ajc$this_$aroundClosure[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
