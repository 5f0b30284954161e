/*
 * AspectJ around-advice closure for
 * ExplicitPermissionService.deletePermissionsAndTemplatesForGrantee; calling run executes the
 * method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure11 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure11(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0] and the actor, grantee type and int id from
     * state[1..3]; state[0] is not read, and run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.deletePermissionsAndTemplatesForGrantee_aroundBody10((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (IPermission.GranteeType) state[2], Conversions.intValue(state[3]));
        return null;
    }
}
