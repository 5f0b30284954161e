/*
 * Lets around advice proceed into getDatasourceIdToDataConnectionIdMap by passing the stored
 * values to its body method and returning that method's result as is.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure39 extends AroundClosure {

    public DataConnectionService$AjcClosure39(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slots one to three of the captured state fill the user, collection and join point
        // parameters, in that order.
        return DataConnectionService.getDatasourceIdToDataConnectionIdMap_aroundBody38((DataConnectionService) args[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
