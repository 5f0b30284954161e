/*
 * Captures an updateAndReturnPermissionSetForAuthorizable call so that around advice can resume it
 * and get the body's result back through run.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure31 extends
		AroundClosure {

	public PermissionSetService$AjcClosure31(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State order is service, int, authorizable type, int, join point. Both ints are held
		// boxed and are unboxed by Conversions.intValue before the call.
		return PermissionSetService.updateAndReturnPermissionSetForAuthorizable_aroundBody30((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (AuthorizableType) state[2],
                                                                             Conversions.intValue(state[3]),
                                                                             (JoinPoint) state[4]);
	}
}
