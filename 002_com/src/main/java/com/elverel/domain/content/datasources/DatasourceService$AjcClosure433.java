/*
 * Holds one hasNLPPermittedDatasources_aroundBody432 call, taking every argument from the state
 * captured at construction.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure433 extends AroundClosure {
    public DatasourceService$AjcClosure433(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The primitive boolean result is boxed by Conversions.booleanObject so it fits run's
        // Object return type.
        return Conversions.booleanObject(DatasourceService.hasNLPPermittedDatasources_aroundBody432((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]));
    }
}
