/*
 * An AspectJ around-closure for getDataConnectionsForDatasource. It takes the service receiver
 * from run's args and the user, int value and join point from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure83 extends AroundClosure {
    public DatasourceService$AjcClosure83(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0] rather than state[0]. State slot 2 is unboxed to int
        // through Conversions.intValue.
        return DatasourceService.getDataConnectionsForDatasource_aroundBody82((DatasourceService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
