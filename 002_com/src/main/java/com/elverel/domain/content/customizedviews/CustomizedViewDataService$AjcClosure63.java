/*
 * Holds the arguments of a setDefault call and, when run, invokes setDefault_aroundBody62 with
 * them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure63 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure63(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is taken from state[0], and slots 1 and 2 are cast to Integer and
		// ICustomizedView.
		CustomizedViewDataService
				.setDefault_aroundBody62((CustomizedViewDataService) state[0],
						(Integer) state[1], (ICustomizedView) state[2],
						(JoinPoint) state[3]);
		return null;
	}
}
