/*
 * Lets around advice proceed into getAllDataConnectionsCount by calling its body method with the
 * stored user and join point.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure43 extends AroundClosure {

    public DataConnectionService$AjcClosure43(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The body returns a primitive int, and Conversions.intObject boxes it, because run must
        // hand an Object back to the advice.
        return Conversions.intObject(DataConnectionService.getAllDataConnectionsCount_aroundBody42((DataConnectionService) args[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
