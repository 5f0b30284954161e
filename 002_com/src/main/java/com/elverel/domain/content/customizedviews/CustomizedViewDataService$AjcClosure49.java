/*
 * Holds the arguments of an updateCustomizedView call and, when run, invokes
 * updateCustomizedView_aroundBody48 with them.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure49 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure49(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// Apart from the join point, the params object in slot 1 is the only argument; the service
		// comes from run's array.
		CustomizedViewDataService
				.updateCustomizedView_aroundBody48(
						(CustomizedViewDataService) ajc$this_$aroundClosure[0],
						(CustomizedViewParams) state[1], (JoinPoint) state[2]);
		return null;
	}
}
