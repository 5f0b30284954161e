/*
 * Resumes a captured call to body 12 of
 * deleteOrphanedAuthorizablePermissionSetsForContentTableAndSite for around advice, and hands the
 * body's result back from run.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure13 extends
		AroundClosure {

	public PermissionSetService$AjcClosure13(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
    // The target service is read from the first element of the array passed to run. State slots 1
    // to 5 supply the authorizable type, the string, two unboxed ints and the join point.
    return PermissionSetService.deleteOrphanedAuthorizablePermissionSetsForContentTableAndSite_aroundBody12((PermissionSetService) args[0],
                                                                             (AuthorizableType) state[1],
                                                                             (String) state[2],
                                                                             Conversions.intValue(state[3]),
                                                                             Conversions.intValue(state[4]),
                                                                             (JoinPoint) state[5]);
	}
}
