/*
 * Lets around advice continue into the updateDataRole body, taking the receiver from proceed's
 * args and the user, params, a String and the join point from state.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.model.CreateOrUpdateDataRoleParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataRoleService$AjcClosure7 extends AroundClosure {
    public DataRoleService$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Because the receiver is args[0], the body runs against whatever DataRoleService the
        // advice passes to proceed, not necessarily the one stored at slot 0.
        return DataRoleService.updateDataRole_aroundBody6((DataRoleService) args[0], (IAuthenticatedUser) state[1], (CreateOrUpdateDataRoleParams) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
