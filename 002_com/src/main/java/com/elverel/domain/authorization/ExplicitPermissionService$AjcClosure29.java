/*
 * AspectJ around-advice closure for ExplicitPermissionService.addPermissionTemplates; calling run
 * executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExplicitPermissionService$AjcClosure29 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure29(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0]; state[1..7] holds the actor, container type, int, raw
     * Set, template type, IAuthorizable and a trailing boolean, both primitives unboxed. run
     * returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.addPermissionTemplates_aroundBody28((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (ContainerType) state[2], Conversions.intValue(state[3]), (Set) state[4], (IPermissionTemplate.TemplateType) state[5], (IAuthorizable) state[6], Conversions.booleanValue(state[7]));
        return null;
    }
}
