/*
 * Lets around advice resume deleteAuthorizablesPermissionSet. No join point is passed to this
 * body.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class PermissionSetService$AjcClosure39 extends
		AroundClosure {

	public PermissionSetService$AjcClosure39(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The service comes from the first element of the run argument array. The authorizable
		// type and the id list come from state slots 1 and 2, and the list cast is unchecked
		// because of erasure.
		PermissionSetService.deleteAuthorizablesPermissionSet_aroundBody38((PermissionSetService) args[0],
                                                                             (AuthorizableType) state[1],
                                                                             (List< Integer >) state[2]);
		return null;
	}
}
