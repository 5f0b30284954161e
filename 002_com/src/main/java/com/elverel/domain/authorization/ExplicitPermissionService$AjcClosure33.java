/*
 * AspectJ around-advice closure for ExplicitPermissionService.deletePermissionForResource; it
 * passes the body's boolean result back to the advice.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure33 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure33(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0] and the four arguments from state[1..4]; the primitive
     * boolean result is boxed because run must return an Object.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return Conversions.booleanObject(ExplicitPermissionService.deletePermissionForResource_aroundBody32((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (AuthorizableType) state[2], Conversions.intValue(state[3]), (ExplicitPermission) state[4]));
    }
}
