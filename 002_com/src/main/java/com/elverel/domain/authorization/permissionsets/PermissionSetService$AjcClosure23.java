/*
 * Resumes body 22 of setNullPermissionSetsKeysNoItemsForBatch and returns its int result boxed as
 * an Object.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure23 extends
		AroundClosure {

	public PermissionSetService$AjcClosure23(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The service is taken from the first element of the run argument array. The two int
		// arguments and the join point come from state slots 1 to 3.
		return Conversions.intObject(PermissionSetService.setNullPermissionSetsKeysNoItemsForBatch_aroundBody22((PermissionSetService) args[0],
                                                                                 Conversions.intValue(state[1]),
                                                                                 Conversions.intValue(state[2]),
                                                                                 (JoinPoint) state[3]));
	}
}
