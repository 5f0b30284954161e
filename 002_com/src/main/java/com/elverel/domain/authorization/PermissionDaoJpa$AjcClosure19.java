/*
 * Captures the arguments of a getContentIdsWithDifferentPermissionsFromContainerTemplates call so
 * AspectJ around advice can run the original body.
 */
package com.elverel.domain.authorization;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionDaoJpa$AjcClosure19 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure19(Object[] args){
       super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // Slots 1 to 6 are restored in order: template type, container type, an unboxed int,
        // content type and two lists. The target comes from _ai[0].
        return PermissionDaoJpa.getContentIdsWithDifferentPermissionsFromContainerTemplates_aroundBody18((PermissionDaoJpa)_ai[0], (IPermissionTemplate.TemplateType)_state[1], (ContainerType)_state[2], Conversions.intValue(_state[3]), (com.elverel.domain.content.AuthorizableType)_state[4], (List)_state[5], (List)_state[6]);
    }

}
