/*
 * Holds the arguments of a findCustomizedViewByUrlId call and, when run, passes them to
 * findCustomizedViewByUrlId_aroundBody16 and returns its result.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure17 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// Both numbers are cast to Integer rather than unboxed, so a null slot reaches the body as
		// null.
		return CustomizedViewDataService
				.findCustomizedViewByUrlId_aroundBody16(
						(CustomizedViewDataService) ajc$this_$aroundClosure[0],
						(Integer) state[1], (Integer) state[2],
						(String) state[3], (JoinPoint) state[4]);
	}
}
