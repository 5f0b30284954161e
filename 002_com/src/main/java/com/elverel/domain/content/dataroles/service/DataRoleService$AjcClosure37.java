/*
 * Runs the updateDataRoleInDB body from a ten-slot state array whose first two slots are
 * DataRoleService values, then hands the body's result straight back to the advice.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure37 extends AroundClosure {
    public DataRoleService$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The entity sits at slot 3, ints at 4, 6 and 7, Strings at 5 and 8 and the join point at
        // 9; each cast depends on this exact order, and run's own args are ignored.
        return DataRoleService.updateDataRoleInDB_aroundBody36((DataRoleService) state[0], (DataRoleService) state[1], (IAuthenticatedUser) state[2], (DataRoleEntity) state[3], Conversions.intValue(state[4]), (String) state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), (String) state[8], (JoinPoint) state[9]);
    }
}
