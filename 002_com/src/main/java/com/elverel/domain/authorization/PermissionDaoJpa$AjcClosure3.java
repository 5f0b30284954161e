/*
 * Captures the authorizable and collection arguments of an intercepted
 * fetchAllPermissionsForAuthorizable call for AspectJ around advice.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.content.IAuthorizable;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class PermissionDaoJpa$AjcClosure3 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // Neither argument is primitive, so slots 1 and 2 are only cast back and not unboxed.
        return PermissionDaoJpa.fetchAllPermissionsForAuthorizable_aroundBody2((PermissionDaoJpa)_ai[0], (IAuthorizable)_state[1], (Collection)_state[2]);
    }

}
