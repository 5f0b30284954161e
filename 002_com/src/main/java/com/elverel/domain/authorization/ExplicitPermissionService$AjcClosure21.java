/*
 * AspectJ around-advice closure for ExplicitPermissionService.setPermissionTemplates; calling run
 * executes the method body.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Set;

import org.aspectj.runtime.internal.AroundClosure;

public class ExplicitPermissionService$AjcClosure21 extends AroundClosure {

    public ExplicitPermissionService$AjcClosure21(Object[] args) {
        super(args);
    }

    /**
     * The target service comes from args[0]; state[1..6] holds the actor, template type, container
     * type, a raw List and two raw Sets. run returns null.
     */
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ExplicitPermissionService.setPermissionTemplates_aroundBody20((ExplicitPermissionService) args[0], (IAuthenticatedUser) state[1], (IPermissionTemplate.TemplateType) state[2], (ContainerType) state[3], (List) state[4], (Set) state[5], (Set) state[6]);
        return null;
    }
}
