/*
 * Runs the createDataRole body for around advice: the constructor hands the packed array to
 * AroundClosure as its state, and run rebuilds the call from it.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.model.CreateOrUpdateDataRoleParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataRoleService$AjcClosure1 extends AroundClosure {
    public DataRoleService$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0], the value given to proceed, so advice may swap the
        // target; user, params and join point come from state slots 1 to 3.
        return DataRoleService.createDataRole_aroundBody0((DataRoleService) args[0], (IAuthenticatedUser) state[1], (CreateOrUpdateDataRoleParams) state[2], (JoinPoint) state[3]);
    }
}
