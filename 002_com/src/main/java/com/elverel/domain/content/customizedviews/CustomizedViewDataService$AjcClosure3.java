/*
 * Holds the arguments of a generateUrlId call and, when run, passes them to
 * generateUrlId_aroundBody2 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure3 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The slot layout is the same as in the body 0 closure, except that the service comes from
		// state[0].
		return CustomizedViewDataService
				.generateUrlId_aroundBody2(
						(CustomizedViewDataService) state[0],
						(IView) state[1], (Integer) state[2],
						(String) state[3], (JoinPoint) state[4]);
	}
}
