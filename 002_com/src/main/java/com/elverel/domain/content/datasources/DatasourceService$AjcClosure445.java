/*
 * Holds one setAskDataSettings_aroundBody444 call and runs it for its effect only, since the body
 * returns nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure445 extends AroundClosure {
    public DatasourceService$AjcClosure445(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The service comes from run's argument array, while the user, int and AskDataIndexing
        // settings come from state.
        DatasourceService.setAskDataSettings_aroundBody444((DatasourceService) args[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (AskDataIndexing) _state[3], (JoinPoint) _state[4]);
        // run must return an Object, so null stands in for the void body's lack of a result.
        return null;
    }
}
