/*
 * Captures a syncPermissionSetsForEntireServer call so that around advice can resume it. run
 * returns null because the body yields nothing.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PermissionSetService$AjcClosure5 extends
		AroundClosure {

	public PermissionSetService$AjcClosure5(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot order is service, authenticated user, progress handler, join point. No primitive
		// values are involved, so each slot is a plain cast.
		PermissionSetService.syncPermissionSetsForEntireServer_aroundBody4((PermissionSetService) state[0],
                                                                             (IAuthenticatedUser) state[1],
                                                                             (IJobProgressHandler) state[2],
                                                                             (JoinPoint) state[3]);
		return null;
	}
}
