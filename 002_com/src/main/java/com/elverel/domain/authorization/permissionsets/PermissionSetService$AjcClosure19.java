/*
 * Captures a setNullPermissionSetsKeys call so that around advice can resume it by calling run.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure19 extends
		AroundClosure {

	public PermissionSetService$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Unpacks, in this order, the service, an int unboxed with Conversions.intValue, and the
		// join point. It returns null because the body yields nothing.
		PermissionSetService.setNullPermissionSetsKeys_aroundBody18((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (JoinPoint) state[2]);
		return null;
	}
}
