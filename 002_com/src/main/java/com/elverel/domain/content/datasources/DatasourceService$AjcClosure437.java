/*
 * Holds one getDataSourcesAndAskDataAvailability_aroundBody436 call and rebuilds its arguments
 * when run is invoked.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure437 extends AroundClosure {
    public DatasourceService$AjcClosure437(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The target service comes from the array handed to run. The remaining three slots come
        // from the stored state.
        return DatasourceService.getDataSourcesAndAskDataAvailability_aroundBody436((DatasourceService) args[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]);
    }
}
