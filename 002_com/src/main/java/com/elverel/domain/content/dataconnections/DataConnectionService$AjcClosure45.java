/*
 * Lets around advice proceed into getAllDataConnectionsCount, taking the service, user and join
 * point from the captured state.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure45 extends AroundClosure {

    public DataConnectionService$AjcClosure45(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The state holds three slots here, and the int count is boxed by Conversions.intObject
        // before it goes back as an Object.
        return Conversions.intObject(DataConnectionService.getAllDataConnectionsCount_aroundBody44((DataConnectionService) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
