/*
 * AspectJ around-advice closure for
 * ExplicitPermissionService.deleteInheritedProjectLeaderPermissions; calling run executes the
 * method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure19 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure19(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0] and the actor plus two unboxed ints from state[1..3];
     * state[0] is not read, and run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.deleteInheritedProjectLeaderPermissions_aroundBody18((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]));
        return null;
    }
}
