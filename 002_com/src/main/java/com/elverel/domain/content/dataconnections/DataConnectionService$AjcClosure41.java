/*
 * Lets around advice proceed into getDatasourceIdToDataConnectionIdMap, calling its body method
 * with values unpacked from the array given at construction.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure41 extends AroundClosure {

    public DataConnectionService$AjcClosure41(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slot zero supplies the service instance, so the state array must be built as service,
        // user, collection, then join point.
        return DataConnectionService.getDatasourceIdToDataConnectionIdMap_aroundBody40((DataConnectionService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
