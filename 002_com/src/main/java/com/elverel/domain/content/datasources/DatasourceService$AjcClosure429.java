/*
 * Holds one hasNLPPermittedDatasources_aroundBody428 call and replays it from the stored state
 * when run is invoked.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure429 extends AroundClosure {
    public DatasourceService$AjcClosure429(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The body yields a primitive boolean, and Conversions.booleanObject boxes it because run
        // must return Object.
        return Conversions.booleanObject(DatasourceService.hasNLPPermittedDatasources_aroundBody428((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]));
    }
}
