/*
 * Lets around advice resume safeDeleteBatchOfUnreferencedPermissionSets and return its result. No
 * join point is passed to this body.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure3 extends
		AroundClosure {

	public PermissionSetService$AjcClosure3(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
    // The service comes from the first element of the run argument array, and the int comes from
    // state slot 1.
    return PermissionSetService.safeDeleteBatchOfUnreferencedPermissionSets_aroundBody2((PermissionSetService) args[0],
                                                                             Conversions.intValue(state[1]));
	}
}
