/*
 * Calls the updateDataRoleInDB body for around advice, unpacking ten stored slots into typed
 * arguments, two DataRoleService values first, and returning whatever the body returns.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure5 extends AroundClosure {
    public DataRoleService$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.intValue turns the boxed values in slots 4, 6 and 7 into ints; slots 5 and 8
        // are cast to String, so a slot holding another type fails the cast at call time.
        return DataRoleService.updateDataRoleInDB_aroundBody4((DataRoleService) state[0], (DataRoleService) state[1], (IAuthenticatedUser) state[2], (DataRoleEntity) state[3], Conversions.intValue(state[4]), (String) state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), (String) state[8], (JoinPoint) state[9]);
    }
}
