/*
 * AspectJ around-advice closure for ExplicitPermissionService.fetchPermissionTemplates; unlike the
 * void closures, it passes the body's result back to the advice.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure13 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure13(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0] and the actor, template type, container type and int
     * from state[1..4].
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return ExplicitPermissionService.fetchPermissionTemplates_aroundBody12((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (IPermissionTemplate.TemplateType) state[2], (ContainerType) state[3], Conversions.intValue(state[4]));
    }
}
