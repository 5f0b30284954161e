/*
 * AspectJ around-advice closure for ExplicitPermissionService.addPermissionsForResource; calling
 * run executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure25 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure25(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0]; state[1..5] holds the actor, resource type, unboxed
     * int id, a raw Set and an IAuthorizable. state[0] is not read, and run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.addPermissionsForResource_aroundBody24((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (AuthorizableType) state[2], Conversions.intValue(state[3]), (Set) state[4], (IAuthorizable) state[5]);
        return null;
    }
}
