/*
 * AspectJ around-advice closure for ExplicitPermissionService.copyValidPermissionsFromContainer;
 * calling run executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure41 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure41(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0]; state[1..7] holds the actor and then two type, int id
     * and IAuthorizable triples, with each int unboxed. state[0] is not read, and run returns
     * null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.copyValidPermissionsFromContainer_aroundBody40((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (AuthorizableType) state[2], Conversions.intValue(state[3]), (IAuthorizable) state[4], (AuthorizableType) state[5], Conversions.intValue(state[6]), (IAuthorizable) state[7]);
        return null;
    }
}
