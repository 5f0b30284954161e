/*
 * Holds one setAskDataSettings_aroundBody446 call and runs it for its effect, with every argument
 * taken from the stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure447 extends AroundClosure {
    public DatasourceService$AjcClosure447(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        DatasourceService.setAskDataSettings_aroundBody446((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (AskDataIndexing) _state[3], (JoinPoint) _state[4]);
        // run's Object return has nothing to carry here, so it is null.
        return null;
    }
}
