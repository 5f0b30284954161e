/*
 * Captures a getPermissionSetIdsForUser call so that around advice can resume it and return the
 * body's result from run.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure43 extends
		AroundClosure {

	public PermissionSetService$AjcClosure43(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot order is service, authenticated user, two ints held boxed, permission set class,
		// join point. Conversions.intValue unboxes the ints, and an object slot of the wrong type
		// fails its cast with ClassCastException.
		return PermissionSetService.getPermissionSetIdsForUser_aroundBody42((PermissionSetService) state[0],
                                                                             (IAuthenticatedUser) state[1],
                                                                             Conversions.intValue(state[2]),
                                                                             Conversions.intValue(state[3]),
                                                                             (PermissionSetClass) state[4],
                                                                             (JoinPoint) state[5]);
	}
}
