/*
 * Lets around advice proceed into deleteByOwner, taking all five values, from service to join
 * point, out of the captured state.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure49 extends AroundClosure {

    public DataConnectionService$AjcClosure49(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slot three carries the owner id as a boxed number and is unboxed to int before the call.
        DataConnectionService.deleteByOwner_aroundBody48((DataConnectionService) state[0], (IAuthenticatedUser) state[1], (IDataConnection.OwnerType) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);

        // Run must return an Object, and the void body leaves only null to return.
        return null;
    }
}
