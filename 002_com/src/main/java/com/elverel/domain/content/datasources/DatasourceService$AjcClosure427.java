/*
 * Holds one getNLPPermittedDatasources_aroundBody426 call in its state array. run casts each slot
 * back and makes that call.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure427 extends AroundClosure {
    public DatasourceService$AjcClosure427(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // A slot of the wrong type makes run throw ClassCastException before the body starts.
        return DatasourceService.getNLPPermittedDatasources_aroundBody426((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]);
    }
}
