/*
 * AspectJ around-advice closure for ExplicitPermissionService.addOrUpdatePermissionTemplate;
 * calling run executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure31 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure31(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0]; state[1..6] holds the actor, container type, unboxed
     * int, template type, a raw Set and an unboxed boolean. run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.addOrUpdatePermissionTemplate_aroundBody30((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (ContainerType) state[2], Conversions.intValue(state[3]), (IPermissionTemplate.TemplateType) state[4], (Set) state[5], Conversions.booleanValue(state[6]));
        return null;
    }
}
