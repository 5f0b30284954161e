/*
 * Holds one hasNLPPermittedDatasources_aroundBody430 call and returns its boolean result boxed as
 * an Object.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure431 extends AroundClosure {
    public DatasourceService$AjcClosure431(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The service is read from run's own argument array. User, int and join point still come
        // from the stored state.
        return Conversions.booleanObject(DatasourceService.hasNLPPermittedDatasources_aroundBody430((DatasourceService) args[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]));
    }
}
