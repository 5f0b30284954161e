/*
 * Lets around advice proceed into the moveDataRole body, unpacking the receiver from args and the
 * rest from state.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure21 extends AroundClosure {
    public DataRoleService$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 and 3 are unboxed with Conversions.intValue into the two int parameters of the
        // body.
        DataRoleService.moveDataRole_aroundBody20((DataRoleService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        // run must return an Object, so a void body yields null to the advice.
        return null;
    }
}
