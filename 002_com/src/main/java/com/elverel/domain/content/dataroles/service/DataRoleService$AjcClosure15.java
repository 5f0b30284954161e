/*
 * Wraps the deleteDataRoleEntity body for around advice; run reads six state slots, calls the
 * static body, and boxes its boolean result because run must return an Object.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure15 extends AroundClosure {
    public DataRoleService$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to DataRoleService and passed as the body's first two
        // arguments; the Integer in slot 4 is passed boxed, not unboxed, so a null there reaches
        // the body as null.
        return Conversions.booleanObject(DataRoleService.deleteDataRoleEntity_aroundBody14((DataRoleService) state[0], (DataRoleService) state[1], (IAuthenticatedUser) state[2], (DataRoleEntity) state[3], (Integer) state[4], (JoinPoint) state[5]));
    }
}
