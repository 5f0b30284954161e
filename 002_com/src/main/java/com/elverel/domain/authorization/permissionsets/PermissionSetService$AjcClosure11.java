/*
 * Lets around advice resume a call to
 * deleteOrphanedAuthorizablePermissionSetsForContentTableAndSite from the arguments captured in
 * the array given to the constructor. run unpacks them and returns the body's result unchanged.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure11 extends
		AroundClosure {

	public PermissionSetService$AjcClosure11(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot order is service, authorizable type, string, two ints held boxed and unboxed by
		// Conversions.intValue, then the join point. An object slot of the wrong type fails its
		// cast with ClassCastException.
		return PermissionSetService.deleteOrphanedAuthorizablePermissionSetsForContentTableAndSite_aroundBody10((PermissionSetService) state[0],
                                                                             (AuthorizableType) state[1],
                                                                             (String) state[2],
                                                                             Conversions.intValue(state[3]),
                                                                             Conversions.intValue(state[4]),
                                                                             (JoinPoint) state[5]);
	}
}
