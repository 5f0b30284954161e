/*
 * Calls the updateDataRoleOwner body for around advice entirely from stored state, unboxing two
 * int slots, and gives null back because the body returns nothing.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure27 extends AroundClosure {
    public DataRoleService$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value, the receiver in slot 0 included, is read from state, so the args given to
        // run are never used.
        DataRoleService.updateDataRoleOwner_aroundBody26((DataRoleService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
