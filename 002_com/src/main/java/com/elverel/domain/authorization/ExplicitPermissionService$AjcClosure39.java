/*
 * AspectJ around-advice closure for ExplicitPermissionService.setDefaultPermissions; calling run
 * executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure39 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure39(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0]; state[1..5] holds the actor, an unboxed int, the
     * resource type, a second unboxed int and an IAuthorizable. run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.setDefaultPermissions_aroundBody38((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (AuthorizableType) state[3], Conversions.intValue(state[4]), (IAuthorizable) state[5]);
        return null;
    }
}
