/*
 * Holds the arguments of a generateUrlId call for AspectJ around advice and, when run, passes them
 * to generateUrlId_aroundBody0 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure1 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service instance is read from the array passed to run, not from state[0].
		return CustomizedViewDataService
				.generateUrlId_aroundBody0(
						(CustomizedViewDataService) ajc$this_$aroundClosure[0],
						(IView) state[1], (Integer) state[2],
						(String) state[3], (JoinPoint) state[4]);
	}
}
