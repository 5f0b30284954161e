/*
 * Lets around advice resume setNullPermissionSetsKeysNoItemsForBatch from its captured arguments
 * and hand back its int result.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure21 extends
		AroundClosure {

	public PermissionSetService$AjcClosure21(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The body returns a primitive int, which Conversions.intObject boxes because run must
		// return Object. State slots 1 and 2 carry the two int arguments as boxed numbers.
		return Conversions.intObject(PermissionSetService.setNullPermissionSetsKeysNoItemsForBatch_aroundBody20((PermissionSetService) state[0],
                                                                                 Conversions.intValue(state[1]),
                                                                                 Conversions.intValue(state[2]),
                                                                                 (JoinPoint) state[3]));
	}
}
