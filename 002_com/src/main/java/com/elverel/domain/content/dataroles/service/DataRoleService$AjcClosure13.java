/*
 * Calls the updateDataRoleInDB body with every argument, the receiver included, taken from the
 * nine-slot state array fixed at construction, so run ignores whatever proceed passes in.
 */
package com.elverel.domain.content.dataroles.service;

import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleService$AjcClosure13 extends AroundClosure {
    public DataRoleService$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 3, 5 and 6 are unboxed to int and slots 4 and 7 are cast to String; slot 8 carries
        // the join point through to the body.
        return DataRoleService.updateDataRoleInDB_aroundBody12((DataRoleService) state[0], (IAuthenticatedUser) state[1], (DataRoleEntity) state[2], Conversions.intValue(state[3]), (String) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (String) state[7], (JoinPoint) state[8]);
    }
}
