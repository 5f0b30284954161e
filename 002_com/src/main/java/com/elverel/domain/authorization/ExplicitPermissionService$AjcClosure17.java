/*
 * AspectJ around-advice closure for ExplicitPermissionService.updateInheritedProjectLeaders;
 * calling run executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.content.IContentNode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure17 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure17(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0] and the actor, content node and unboxed boolean from
     * state[1..3]; state[0] is not read, and run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.updateInheritedProjectLeaders_aroundBody16((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (IContentNode) state[2], Conversions.booleanValue(state[3]));
        return null;
    }
}
