/*
 * Holds one moveDatasource_aroundBody448 call and runs it for its effect. The state holds two
 * services, a user, two ints and a join point.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure449 extends AroundClosure {
    public DatasourceService$AjcClosure449(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // Both ints are unwrapped with Conversions.intValue. The join point sits last, in slot 5.
        DatasourceService.moveDatasource_aroundBody448((DatasourceService) _state[0], (DatasourceService) _state[1], (IAuthenticatedUser) _state[2], Conversions.intValue(_state[3]), Conversions.intValue(_state[4]), (JoinPoint) _state[5]);
        return null;
    }
}
