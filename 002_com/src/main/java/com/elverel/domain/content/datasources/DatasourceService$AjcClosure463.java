/*
 * Holds one getDataConnectionsForDatasource_aroundBody462 call and replays it from the stored
 * state when run is invoked.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure463 extends AroundClosure {
    public DatasourceService$AjcClosure463(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The user in slot 2 is cast to IAuthenticatedUser, and a slot of another type throws
        // ClassCastException.
        return DatasourceService.getDataConnectionsForDatasource_aroundBody462((DatasourceService) _state[0], (DatasourceService) _state[1], (IAuthenticatedUser) _state[2], Conversions.intValue(_state[3]), (JoinPoint) _state[4]);
    }
}
