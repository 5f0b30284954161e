/*
 * Holds the arguments of a saveCustomizedView call and, when run, passes them to
 * saveCustomizedView_aroundBody4 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure5 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service comes from run's array, and slots 1 to 3 hold the params and two strings.
		return CustomizedViewDataService
				.saveCustomizedView_aroundBody4(
						(CustomizedViewDataService) ajc$this_$aroundClosure[0],
						(CustomizedViewParams) state[1], (String) state[2],
						(String) state[3], (JoinPoint) state[4]);
	}
}
