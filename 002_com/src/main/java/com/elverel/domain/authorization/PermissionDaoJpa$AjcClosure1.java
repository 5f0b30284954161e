/*
 * Captures the arguments of an intercepted fetchAllPermissionsForAuthorizable call so that AspectJ
 * around advice can later proceed into the original method body.
 */
package com.elverel.domain.authorization;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionDaoJpa$AjcClosure1 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure1(Object[] args) {
        super(args);

    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // The target DAO comes from _ai[0]. State slots 1 to 3 are restored in order as an unboxed
        // int, a content type and a collection.
        return PermissionDaoJpa.fetchAllPermissionsForAuthorizable_aroundBody0((PermissionDaoJpa)_ai[0], Conversions.intValue(_state[1]), (com.elverel.domain.content.AuthorizableType)_state[2], (Collection)_state[3]);
    }
}
