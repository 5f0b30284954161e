/*
 * Calls the updateDataRolesOwner body from around advice using only stored state for every
 * argument, and returns null since the body produces no value.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure33 extends AroundClosure {
    public DataRoleService$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args passed to run are not consulted; slot 0 supplies the receiver and slots 2 and 3
        // the two int parameters.
        DataRoleService.updateDataRolesOwner_aroundBody32((DataRoleService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
