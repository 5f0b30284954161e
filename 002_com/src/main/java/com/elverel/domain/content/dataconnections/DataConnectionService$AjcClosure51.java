/*
 * Lets around advice proceed into verifyCanManageDataConnections by feeding five captured values
 * to its body method.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure51 extends AroundClosure {

    public DataConnectionService$AjcClosure51(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slots zero and one each hold a DataConnectionService, with the user and collection at
        // two and three, so the array has five entries.
        DataConnectionService.verifyCanManageDataConnections_aroundBody50((DataConnectionService) state[0], (DataConnectionService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (JoinPoint) state[4]);

        // The check returns nothing, so null goes back to the advice.
        return null;
    }
}
