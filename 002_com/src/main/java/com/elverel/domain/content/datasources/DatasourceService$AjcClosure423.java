/*
 * Holds the arguments of one getNLPPermittedDatasources_aroundBody422 call in its state array.
 * When run is invoked, it casts each slot back to its type and makes that call.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure423 extends AroundClosure {
    public DatasourceService$AjcClosure423(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // State order is service, user, a boxed int unwrapped by Conversions.intValue, then the
        // join point.
        return DatasourceService.getNLPPermittedDatasources_aroundBody422((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]);
    }
}
