/*
 * Holds the arguments of a findCustomizedViewByUrlId call and, when run, passes them to
 * findCustomizedViewByUrlId_aroundBody18 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure19 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service comes from state[0], and slots 1 and 2 are cast, not unboxed.
		return CustomizedViewDataService
				.findCustomizedViewByUrlId_aroundBody18(
						(CustomizedViewDataService) state[0],
						(Integer) state[1], (Integer) state[2],
						(String) state[3], (JoinPoint) state[4]);
	}
}
