/*
 * Captures the arguments of a getContentIdsWithDifferentPermissionsFromContainer call so AspectJ
 * around advice can run the original body.
 */
package com.elverel.domain.authorization;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionDaoJpa$AjcClosure17 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure17(Object[] args){
       super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // State slots 1 to 5 are restored in declaration order: a content type, an unboxed int, a
        // second content type and two lists. The slot order must match these casts.
        return PermissionDaoJpa.getContentIdsWithDifferentPermissionsFromContainer_aroundBody16((PermissionDaoJpa)_ai[0], (com.elverel.domain.content.AuthorizableType)_state[1], Conversions.intValue(_state[2]), (com.elverel.domain.content.AuthorizableType)_state[3], (List)_state[4], (List)_state[5]);
    }

}
