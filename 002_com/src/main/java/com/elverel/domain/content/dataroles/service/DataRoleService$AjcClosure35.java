/*
 * Invokes the updateDataRolesOwner body from a six-slot state array that holds two DataRoleService
 * values ahead of the user, then returns null for the void body.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure35 extends AroundClosure {
    public DataRoleService$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 3 and 4 are unboxed to int; every index is one higher than in a five-slot layout
        // because of the extra DataRoleService in slot 1.
        DataRoleService.updateDataRolesOwner_aroundBody34((DataRoleService) state[0], (DataRoleService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
