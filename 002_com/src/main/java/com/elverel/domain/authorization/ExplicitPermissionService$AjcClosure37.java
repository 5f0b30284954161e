/*
 * AspectJ around-advice closure for ExplicitPermissionService.assignPermissionsToContents; calling
 * run executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Set;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure37 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure37(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0]; state[1..5] holds the actor, resource type, a raw
     * List, a raw Set and an unboxed boolean. state[0] is not read, and run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.assignPermissionsToContents_aroundBody36((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (AuthorizableType) state[2], (List) state[3], (Set) state[4], Conversions.booleanValue(state[5]));
        return null;
    }
}
