/*
 * AspectJ around-advice closure for
 * ExplicitPermissionService.deletePermissionTemplatesForResources; calling run executes the method
 * body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class ExplicitPermissionService$AjcClosure7 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure7(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0] and the actor, resource type and raw List from
     * state[1..3]; state[0] is not read, and run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.deletePermissionTemplatesForResources_aroundBody6((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (AuthorizableType) state[2], (List) state[3]);
        return null;
    }
}
