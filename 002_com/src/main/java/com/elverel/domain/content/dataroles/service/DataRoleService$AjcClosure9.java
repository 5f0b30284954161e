/*
 * Calls the updateDataRole body for around advice with all five arguments read from the state
 * array set at construction, and returns the body's result as is.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.model.CreateOrUpdateDataRoleParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataRoleService$AjcClosure9 extends AroundClosure {
    public DataRoleService$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // run never reads its args parameter, so the receiver is fixed to the DataRoleService
        // stored in slot 0.
        return DataRoleService.updateDataRole_aroundBody8((DataRoleService) state[0], (IAuthenticatedUser) state[1], (CreateOrUpdateDataRoleParams) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
