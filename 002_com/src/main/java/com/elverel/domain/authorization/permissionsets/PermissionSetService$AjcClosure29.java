/*
 * Captures a syncPermissionSetsForSiteAndAuthZType call so that around advice can run it later.
 * The body returns nothing, so run yields null once it finishes.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.AuthorizableType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure29 extends
		AroundClosure {

	public PermissionSetService$AjcClosure29(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State order is service, int, authorizable type, int, progress handler, join point. Each
		// int is stored boxed and unboxed by Conversions.intValue before the body is called.
		PermissionSetService.syncPermissionSetsForSiteAndAuthZType_aroundBody28((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (AuthorizableType) state[2],
                                                                             Conversions.intValue(state[3]),
                                                                             (IJobProgressHandler) state[4],
                                                                             (JoinPoint) state[5]);
		return null;
	}
}
