/*
 * Lets around advice continue into the updateDataRoleInDB body by unpacking a nine-slot state
 * array into typed arguments and calling the static body method with them.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure11 extends AroundClosure {
    public DataRoleService$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is read from args[0] rather than state[0]; Conversions.intValue unboxes
        // slots 3, 5 and 6 into int parameters, and the slot order must match how the array was
        // packed or a cast fails.
        return DataRoleService.updateDataRoleInDB_aroundBody10((DataRoleService) args[0], (IAuthenticatedUser) state[1], (DataRoleEntity) state[2], Conversions.intValue(state[3]), (String) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (String) state[7], (JoinPoint) state[8]);
    }
}
