/*
 * Captures the arguments of an intercepted fetchPermissions call so AspectJ around advice can
 * proceed into the original body.
 */
package com.elverel.domain.authorization;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionDaoJpa$AjcClosure7 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // Slots 1 to 6 are restored in order: content type, grantee type, three collections, and
        // finally an int unboxed from slot 6.
        return PermissionDaoJpa.fetchPermissions_aroundBody6((PermissionDaoJpa)_ai[0], (com.elverel.domain.content.AuthorizableType)_state[1], (IPermission.GranteeType)_state[2], (Collection)_state[3], (Collection)_state[4], (Collection)_state[5], Conversions.intValue(_state[6]));
    }
}
