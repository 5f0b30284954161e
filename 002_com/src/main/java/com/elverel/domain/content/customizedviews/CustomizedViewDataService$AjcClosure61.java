/*
 * Holds the arguments of a setDefault call and, when run, invokes setDefault_aroundBody60 with
 * them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure61 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure61(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// Slot 1 is cast to Integer and slot 2 to ICustomizedView, and the service comes from
		// run's argument array.
		CustomizedViewDataService
				.setDefault_aroundBody60((CustomizedViewDataService) ajc$this_$aroundClosure[0],
						(Integer) state[1], (ICustomizedView) state[2],
						(JoinPoint) state[3]);
		return null;
	}
}
