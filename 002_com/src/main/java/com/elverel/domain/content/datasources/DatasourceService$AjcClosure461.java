/*
 * Holds one getDataConnectionsForDatasource_aroundBody460 call and replays it from state. The
 * state holds two services, a user, an int and a join point.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure461 extends AroundClosure {
    public DatasourceService$AjcClosure461(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The int in slot 3 is unwrapped with Conversions.intValue before the body runs.
        return DatasourceService.getDataConnectionsForDatasource_aroundBody460((DatasourceService) _state[0], (DatasourceService) _state[1], (IAuthenticatedUser) _state[2], Conversions.intValue(_state[3]), (JoinPoint) _state[4]);
    }
}
