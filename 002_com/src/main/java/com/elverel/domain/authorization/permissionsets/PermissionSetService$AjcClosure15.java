/*
 * Captures a deleteAuthorizablePermissionSetDuplicatesForSite call so that around advice can
 * resume it through run.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure15 extends
		AroundClosure {

	public PermissionSetService$AjcClosure15(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State holds the service, one int boxed as a number, and the join point. The body returns
		// nothing, so run yields null.
		PermissionSetService.deleteAuthorizablePermissionSetDuplicatesForSite_aroundBody14((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (JoinPoint) state[2]);
		return null;
	}
}
