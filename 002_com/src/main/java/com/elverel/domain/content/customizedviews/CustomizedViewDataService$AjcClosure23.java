/*
 * Holds the arguments of a findCustomizedViewByName call and, when run, passes them to
 * findCustomizedViewByName_aroundBody22 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure23 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is taken from state[0], so the instance stored at construction is the one
		// used.
		return CustomizedViewDataService
				.findCustomizedViewByName_aroundBody22(
						(CustomizedViewDataService) state[0], (IView) state[1],
						(Integer) state[2], (String) state[3],
						(JoinPoint) state[4]);
	}
}
