/*
 * Holds the arguments of an updateCustomizedViewOwner call and, when run, invokes
 * updateCustomizedViewOwner_aroundBody52 with them.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure53 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure53(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// Slot 1 holds the entity and slot 2 an int unboxed with Conversions.intValue; the service
		// is read from run's argument array.
		CustomizedViewDataService.updateCustomizedViewOwner_aroundBody52(
				(CustomizedViewDataService) ajc$this_$aroundClosure[0],
				(CustomizedViewEntity) state[1], Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
		return null;
	}
}
