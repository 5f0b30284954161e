/*
 * Lets AspectJ around advice proceed into the original fetchProjectLeaderPermissionsForProject
 * body.
 */
package com.elverel.domain.authorization;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionDaoJpa$AjcClosure9 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // The single captured argument in slot 1 is unboxed to an int.
        return PermissionDaoJpa.fetchProjectLeaderPermissionsForProject_aroundBody8((PermissionDaoJpa)_ai[0], Conversions.intValue(_state[1]));
    }

}
