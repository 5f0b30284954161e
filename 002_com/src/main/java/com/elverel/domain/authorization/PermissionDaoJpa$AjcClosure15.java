/*
 * Lets AspectJ around advice proceed into the original doesUserOwnContentInProject body with its
 * two captured int arguments.
 */
package com.elverel.domain.authorization;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionDaoJpa$AjcClosure15 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure15(Object[] args){
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // The target comes from _ai[0], and slots 1 and 2 are unboxed in declaration order. The
        // boolean result is boxed for the Object return.
        return Conversions.booleanObject(PermissionDaoJpa.doesUserOwnContentInProject_aroundBody14((PermissionDaoJpa)_ai[0], Conversions.intValue(_state[1]), Conversions.intValue(_state[2])));
    }

}
