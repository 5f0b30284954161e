/*
 * Lets around advice proceed into verifyCanManageDataConnections using the five values kept in the
 * closure state.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure59 extends AroundClosure {

    public DataConnectionService$AjcClosure59(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Two service references come first, then the user and the collection, and the join point
        // is last at slot four.
        DataConnectionService.verifyCanManageDataConnections_aroundBody58((DataConnectionService) state[0], (DataConnectionService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], (JoinPoint) state[4]);

        // The void body gives nothing back, so run returns null.
        return null;
    }
}
