/*
 * Calls the deleteDataRoleEntity body from around advice using only the state array captured at
 * construction, and returns the body's boolean boxed as a Boolean.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure19 extends AroundClosure {
    public DataRoleService$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver here is state[0], not args[0], so a different target passed to proceed has
        // no effect on this call.
        return Conversions.booleanObject(DataRoleService.deleteDataRoleEntity_aroundBody18((DataRoleService) state[0], (IAuthenticatedUser) state[1], (DataRoleEntity) state[2], (Integer) state[3], (JoinPoint) state[4]));
    }
}
