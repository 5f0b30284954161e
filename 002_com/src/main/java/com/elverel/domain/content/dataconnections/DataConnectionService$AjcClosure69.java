/*
 * Lets around advice proceed into verifyCanManageDataConnections by passing the stored user,
 * collection and join point to its body method.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure69 extends AroundClosure {

    public DataConnectionService$AjcClosure69(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slots one to three must hold the user, the collection and the join point, in that order.
        DataConnectionService.verifyCanManageDataConnections_aroundBody68((DataConnectionService) args[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);

        // Nothing comes back from the check, so null is returned.
        return null;
    }
}
