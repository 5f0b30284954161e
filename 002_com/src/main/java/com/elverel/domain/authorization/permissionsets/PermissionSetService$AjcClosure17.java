/*
 * Resumes body 16 of deleteAuthorizablePermissionSetDuplicatesForSite for around advice.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure17 extends
		AroundClosure {

	public PermissionSetService$AjcClosure17(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The service comes from the first element of the run argument array, while the int and
		// the join point come from state slots 1 and 2. Null is returned because the body returns
		// nothing.
		PermissionSetService.deleteAuthorizablePermissionSetDuplicatesForSite_aroundBody16((PermissionSetService) args[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (JoinPoint) state[2]);
		return null;
	}
}
