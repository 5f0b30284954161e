/*
 * Captures the arguments of an intercepted fetchPermissionTemplates call so AspectJ around advice
 * can proceed into the original body.
 */
package com.elverel.domain.authorization;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class PermissionTemplateDaoJpa$AjcClosure1 extends AroundClosure {

    public PermissionTemplateDaoJpa$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // Slots 1 to 4 are restored in order: template type, container type and two collections.
        // The target comes from _ai[0].
        return PermissionTemplateDaoJpa.fetchPermissionTemplates_aroundBody0((PermissionTemplateDaoJpa)_ai[0], (IPermissionTemplate.TemplateType)_state[1], (ContainerType)_state[2], (Collection)_state[3], (Collection)_state[4]);
    }

}
