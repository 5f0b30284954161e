/*
 * AspectJ around-advice closure for ExplicitPermissionService.copyPermissions; calling run
 * executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure43 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure43(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0]; state[1..6] holds the actor, an unboxed int, a raw
     * List, the resource type, another unboxed int and an unboxed boolean. run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.copyPermissions_aroundBody42((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (List) state[3], (AuthorizableType) state[4], Conversions.intValue(state[5]), Conversions.booleanValue(state[6]));
        return null;
    }
}
