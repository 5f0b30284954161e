/*
 * Lets AspectJ around advice proceed into the original isUserInheritedProjectLeader body with its
 * two captured int arguments.
 */
package com.elverel.domain.authorization;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionDaoJpa$AjcClosure13 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure13(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // State slots 1 and 2 are unboxed to ints in that order. The boolean result is boxed back
        // because run returns Object.
        return Conversions.booleanObject(PermissionDaoJpa.isUserInheritedProjectLeader_aroundBody12((PermissionDaoJpa)_ai[0], Conversions.intValue(_state[1]), Conversions.intValue(_state[2])));
    }

}
