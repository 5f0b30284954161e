/*
 * Captures the arguments of the fetchPermissionTemplates variant that also takes a grantee type,
 * for AspectJ around advice.
 */
package com.elverel.domain.authorization;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class PermissionTemplateDaoJpa$AjcClosure3 extends AroundClosure {

    public PermissionTemplateDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // Slots 1 to 6 are restored in order: template type, grantee type, container type and
        // three collections. None of them needs unboxing.
        return PermissionTemplateDaoJpa.fetchPermissionTemplates_aroundBody2((PermissionTemplateDaoJpa) _ai[0], (IPermissionTemplate.TemplateType) _state[1], (IPermission.GranteeType) _state[2], (ContainerType) _state[3], (Collection) _state[4], (Collection) _state[5], (Collection) _state[6]);
    }

}
