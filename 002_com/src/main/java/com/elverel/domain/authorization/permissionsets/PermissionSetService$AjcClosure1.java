/*
 * Holds the captured arguments of a deleteUnusedPermissionSets call, so around advice can later go
 * on with that call by calling run.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.asyncjobs.IJobProgressHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PermissionSetService$AjcClosure1 extends AroundClosure {

	public PermissionSetService$AjcClosure1(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots must keep this order: service, progress handler, join point. The body returns
		// nothing, so run yields null.
		PermissionSetService.deleteUnusedPermissionSets_aroundBody0((PermissionSetService) state[0],
                                                                (IJobProgressHandler) state[1],
                                                                (JoinPoint) state[2]);
		return null;
	}
}
