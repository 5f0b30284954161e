/*
 * Calls the createDataRole body for around advice with the receiver, user, params and join point
 * all read from the state array, and returns the body's result unchanged.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.model.CreateOrUpdateDataRoleParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataRoleService$AjcClosure3 extends AroundClosure {
    public DataRoleService$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // run's args parameter is ignored, so the body always sees the receiver stored at
        // construction.
        return DataRoleService.createDataRole_aroundBody2((DataRoleService) state[0], (IAuthenticatedUser) state[1], (CreateOrUpdateDataRoleParams) state[2], (JoinPoint) state[3]);
    }
}
