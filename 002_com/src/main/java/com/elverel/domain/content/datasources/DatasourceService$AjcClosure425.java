/*
 * Holds one getNLPPermittedDatasources_aroundBody424 call and rebuilds its arguments when run is
 * invoked.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure425 extends AroundClosure {
    public DatasourceService$AjcClosure425(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The service comes from the array passed to run rather than from state, so the caller
        // that proceeds picks the target. Slots 1 to 3 still come from the stored state.
        return DatasourceService.getNLPPermittedDatasources_aroundBody424((DatasourceService) args[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]);
    }
}
