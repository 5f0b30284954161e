/*
 * Captures the arguments of an intercepted fetchAllPermissionsForAuthorizables call so AspectJ
 * around advice can proceed into the original body.
 */
package com.elverel.domain.authorization;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class PermissionDaoJpa$AjcClosure5 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // Slots 1 to 3 are restored as a content type followed by two collections, with no
        // unboxing needed.
        return PermissionDaoJpa.fetchAllPermissionsForAuthorizables_aroundBody4((PermissionDaoJpa)_ai[0], (com.elverel.domain.content.AuthorizableType)_state[1], (Collection)_state[2], (Collection)_state[3]);
    }
}
