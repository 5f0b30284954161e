/*
 * Continues into the deleteDataRoleEntity body from around advice, turning its primitive boolean
 * result into a Boolean object so it fits run's Object return type.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure17 extends AroundClosure {
    public DataRoleService$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0], the value given to proceed, while the user, entity,
        // Integer and join point come from state slots 1 to 4.
        return Conversions.booleanObject(DataRoleService.deleteDataRoleEntity_aroundBody16((DataRoleService) args[0], (IAuthenticatedUser) state[1], (DataRoleEntity) state[2], (Integer) state[3], (JoinPoint) state[4]));
    }
}
