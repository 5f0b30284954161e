/*
 * Holds one setDatasourceName_aroundBody454 call and runs it for its effect, taking two services,
 * a user, an int, the new name and a join point from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure455 extends AroundClosure {
    public DatasourceService$AjcClosure455(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The name string in slot 4 is passed through as cast, with no conversion.
        DatasourceService.setDatasourceName_aroundBody454((DatasourceService) _state[0], (DatasourceService) _state[1], (IAuthenticatedUser) _state[2], Conversions.intValue(_state[3]), (String) _state[4], (JoinPoint) _state[5]);
        return null;
    }
}
