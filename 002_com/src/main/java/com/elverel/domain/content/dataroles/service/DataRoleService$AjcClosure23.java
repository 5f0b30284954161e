/*
 * Invokes the moveDataRole body for around advice with all arguments, the receiver included, drawn
 * from the state array, and returns null since the body is void.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure23 extends AroundClosure {
    public DataRoleService$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // run ignores its args parameter; slots 2 and 3 are unboxed to int before the call.
        DataRoleService.moveDataRole_aroundBody22((DataRoleService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
