/*
 * Captures an updateAuthorizablesWithSamePermissionSet call so that around advice can resume it by
 * calling run, which returns null.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure37 extends
		AroundClosure {

	public PermissionSetService$AjcClosure37(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// Because of erasure, the cast to a Set of Integer is not checked at runtime, so a wrong
		// element type shows up only where the body reads the set. The other slots are service,
		// int, authorizable type and join point.
		PermissionSetService.updateAuthorizablesWithSamePermissionSet_aroundBody36((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (AuthorizableType) state[2],
                                                                             (Set< Integer >) state[3],
                                                                             (JoinPoint) state[4]);
		return null;
	}
}
