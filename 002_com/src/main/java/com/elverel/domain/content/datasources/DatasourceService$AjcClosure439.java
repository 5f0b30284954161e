/*
 * Holds one getDataSourcesAndAskDataAvailability_aroundBody438 call, with every argument taken
 * from the stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure439 extends AroundClosure {
    public DatasourceService$AjcClosure439(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // Slot 2 must hold a value Conversions.intValue can turn into an int.
        return DatasourceService.getDataSourcesAndAskDataAvailability_aroundBody438((DatasourceService) _state[0], (IAuthenticatedUser) _state[1], Conversions.intValue(_state[2]), (JoinPoint) _state[3]);
    }
}
