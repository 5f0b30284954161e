/*
 * Lets around advice proceed into deleteByOwner by unpacking the stored user, owner type, owner id
 * and join point into its body method.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure47 extends AroundClosure {

    public DataConnectionService$AjcClosure47(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The owner id sits boxed in slot three, and Conversions.intValue turns it back into the
        // int the body takes.
        DataConnectionService.deleteByOwner_aroundBody46((DataConnectionService) args[0], (IAuthenticatedUser) state[1], (IDataConnection.OwnerType) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);

        // The body returns nothing, so run reports null to the advice.
        return null;
    }
}
