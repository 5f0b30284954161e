/*
 * AspectJ around-advice closure for ExplicitPermissionService.deletePermissionsForResources;
 * calling run executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class ExplicitPermissionService$AjcClosure9 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure9(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0] and the actor, resource type and raw List from
     * state[1..3]; run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.deletePermissionsForResources_aroundBody8((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (AuthorizableType) state[2], (List) state[3]);
        return null;
    }
}
