/*
 * Lets AspectJ around advice proceed into the original isUserProjectLeaderOrProjectOwner body with
 * its captured Integer argument.
 */
package com.elverel.domain.authorization;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionDaoJpa$AjcClosure11 extends AroundClosure {

    public PermissionDaoJpa$AjcClosure11(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _ai) {
        Object[] _state = this.state;
        // Conversions.booleanObject boxes the boolean result because run must return an Object.
        return Conversions.booleanObject(PermissionDaoJpa.isUserProjectLeaderOrProjectOwner_aroundBody10((PermissionDaoJpa)_ai[0], (Integer)_state[1]));
    }
}
