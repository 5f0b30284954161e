/*
 * AspectJ around-advice closure for ExplicitPermissionService.createUserPermission; calling run
 * executes the method body.
 */
package com.elverel.domain.authorization;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure1 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0] and the six arguments from state[1..6], with ints and
     * the boolean unboxed; state[0] is not read, and run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.createUserPermission_aroundBody0((ExplicitPermissionService) args[0], (AuthorizableType) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.booleanValue(state[6]));
        return null;
    }
}
