/*
 * Captures an updatePermissionSetForAuthorizable call for around advice. run unpacks the
 * arguments, invokes the body, and returns null because the body returns nothing.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure33 extends
		AroundClosure {

	public PermissionSetService$AjcClosure33(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots hold the service, an int, the authorizable type, a second int and the join point.
		// Both ints are unboxed by Conversions.intValue.
		PermissionSetService.updatePermissionSetForAuthorizable_aroundBody32((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (AuthorizableType) state[2],
                                                                             Conversions.intValue(state[3]),
                                                                             (JoinPoint) state[4]);
		return null;
	}
}
