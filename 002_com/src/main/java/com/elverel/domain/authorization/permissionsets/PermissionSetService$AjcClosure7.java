/*
 * Captures a syncPermissionSetsForSite call so that around advice can run it later and receive
 * null, as the body returns nothing.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.asyncjobs.IJobProgressHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure7 extends
		AroundClosure {

	public PermissionSetService$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots hold, in order, the service, two ints stored boxed and unboxed by
		// Conversions.intValue, the progress handler, and the join point.
		PermissionSetService.syncPermissionSetsForSite_aroundBody6((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             Conversions.intValue(state[2]),
                                                                             (IJobProgressHandler) state[3],
                                                                             (JoinPoint) state[4]);
		return null;
	}
}
