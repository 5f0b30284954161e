/*
 * Holds one getDataSourcesAndAskDataAvailability_aroundBody434 call and replays it from the stored
 * state when run is invoked.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure435 extends AroundClosure {
    public DatasourceService$AjcClosure435(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // State order is service, user, boxed int, join point, and the int is unwrapped with
        // Conversions.intValue.
        return DatasourceService.getDataSourcesAndAskDataAvailability_aroundBody434((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]);
    }
}
