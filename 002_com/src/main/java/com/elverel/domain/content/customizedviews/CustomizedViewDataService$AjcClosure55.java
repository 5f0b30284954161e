/*
 * Holds the arguments of an updateCustomizedViewOwner call and, when run, invokes
 * updateCustomizedViewOwner_aroundBody54 with them.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure55 extends AroundClosure {
	public CustomizedViewDataService$AjcClosure55(Object[] args) {
		super(args);
	}

	public Object run(Object[] ajc$this_$aroundClosure) {
		Object[] state = super.state;
		// The service is taken from state[0], the entity from slot 1, and slot 2 is unboxed to an
		// int.
		CustomizedViewDataService.updateCustomizedViewOwner_aroundBody54(
				(CustomizedViewDataService) state[0],
				(CustomizedViewEntity) state[1], Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
		return null;
	}
}
