/*
 * Lets AspectJ around advice proceed into getDataConnectionsForIds by handing the captured
 * service, user, id collection and join point to its body method.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure37 extends AroundClosure {

    public DataConnectionService$AjcClosure37(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slot order must match the body's parameters, since a slot of any other type throws
        // ClassCastException at its cast.
        return DataConnectionService.getDataConnectionsForIds_aroundBody36((DataConnectionService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
