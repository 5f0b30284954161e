/*
 * Resumes body 26 of setNullPermissionSetsKeysWithItemsForBatch for around advice and returns its
 * int result boxed.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure27 extends
		AroundClosure {

	public PermissionSetService$AjcClosure27(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Reads the service from the first element of the array passed to run, and the two ints
		// plus the join point from state slots 1 to 3.
		return Conversions.intObject(PermissionSetService.setNullPermissionSetsKeysWithItemsForBatch_aroundBody26((PermissionSetService) args[0],
                                                                                 Conversions.intValue(state[1]),
                                                                                 Conversions.intValue(state[2]),
                                                                                 (JoinPoint) state[3]));
	}
}
