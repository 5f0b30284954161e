/*
 * Captures a getPermissionSetsForAuthorizables call so that around advice can resume it and pass
 * on the body's result.
 */
package com.elverel.domain.authorization.permissionsets;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure45 extends
		AroundClosure {

	public PermissionSetService$AjcClosure45(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State holds the service, an int unboxed with Conversions.intValue, a raw Collection
		// whose element type is not checked here, and the join point.
		return PermissionSetService.getPermissionSetsForAuthorizables_aroundBody44((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (Collection) state[2],
                                                                             (JoinPoint) state[3]);
	}
}
