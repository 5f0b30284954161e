/*
 * Lets around advice continue into the updateDataRolesOwner body, taking the receiver from
 * proceed's args and the user, two ints and join point from state; null stands in for the void
 * result.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure31 extends AroundClosure {
    public DataRoleService$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 and 3 are unboxed by Conversions.intValue, so they must hold numeric wrappers
        // placed there in that order.
        DataRoleService.updateDataRolesOwner_aroundBody30((DataRoleService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
