/*
 * Runs the updateDataRoleOwner body from a six-slot state array whose first two slots are both
 * DataRoleService values, and returns null for the void body.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure29 extends AroundClosure {
    public DataRoleService$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Each index sits one higher than in a five-slot layout: user at 2, the two ints unboxed
        // from 3 and 4, join point at 5.
        DataRoleService.updateDataRoleOwner_aroundBody28((DataRoleService) state[0], (DataRoleService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
