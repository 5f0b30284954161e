/*
 * Holds the arguments of a findCustomizedViewByName call and, when run, passes them to
 * findCustomizedViewByName_aroundBody20 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure21 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is read from run's argument array; slots 1 to 4 carry the view, the Integer,
		// the string and the join point.
		return CustomizedViewDataService
				.findCustomizedViewByName_aroundBody20(
						(CustomizedViewDataService) ajc$this_$aroundClosure[0],
						(IView) state[1], (Integer) state[2],
						(String) state[3], (JoinPoint) state[4]);
	}
}
