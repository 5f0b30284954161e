/*
 * Lets around advice proceed into verifyCanManageDataConnections with a service, user, collection
 * and join point from the state array.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure71 extends AroundClosure {

    public DataConnectionService$AjcClosure71(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The four slots run service, user, collection, join point.
        DataConnectionService.verifyCanManageDataConnections_aroundBody70((DataConnectionService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);

        // The check returns nothing, so run hands null back.
        return null;
    }
}
