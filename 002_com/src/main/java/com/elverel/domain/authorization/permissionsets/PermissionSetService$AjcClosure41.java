/*
 * Lets around advice resume deletePermissionSetItemOfGrantee. The body takes no join point and
 * returns nothing, so run yields null.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.IPermission;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class PermissionSetService$AjcClosure41 extends
		AroundClosure {

	public PermissionSetService$AjcClosure41(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The service is read from the first element of the run argument array. The grantee type
		// and the id list come from state slots 1 and 2.
		PermissionSetService.deletePermissionSetItemOfGrantee_aroundBody40((PermissionSetService) args[0],
                                                                             (IPermission.GranteeType) state[1],
                                                                             (List< Integer >) state[2]);
		return null;
	}
}
