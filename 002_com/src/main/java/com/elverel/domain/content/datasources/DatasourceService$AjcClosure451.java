/*
 * Holds one setDatasourceOwner_aroundBody450 call and runs it for its effect, taking two services,
 * a user, two ints and a join point from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure451 extends AroundClosure {
    public DatasourceService$AjcClosure451(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // A cast failure on any slot throws before the owner change is attempted.
        DatasourceService.setDatasourceOwner_aroundBody450((DatasourceService) _state[0], (DatasourceService) _state[1], (IAuthenticatedUser) _state[2], Conversions.intValue(_state[3]), Conversions.intValue(_state[4]), (JoinPoint) _state[5]);
        // The body is void, so run returns null.
        return null;
    }
}
