/*
 * Lets around advice resume setNullPermissionSetsKeysWithItemsForBatch from its captured arguments
 * and return its int result.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure25 extends
		AroundClosure {

	public PermissionSetService$AjcClosure25(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions.intObject boxes the body's int so it fits run's Object return type.
		// Conversions.intValue unboxes the two int arguments held as numbers in state slots 1 and
		// 2.
		return Conversions.intObject(PermissionSetService.setNullPermissionSetsKeysWithItemsForBatch_aroundBody24((PermissionSetService) state[0],
                                                                                 Conversions.intValue(state[1]),
                                                                                 Conversions.intValue(state[2]),
                                                                                 (JoinPoint) state[3]));
	}
}
