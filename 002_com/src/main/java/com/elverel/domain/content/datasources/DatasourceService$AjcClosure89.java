/*
 * An AspectJ around-closure for getDataConnectionForDatasource. It unpacks the service, user, int
 * value, string and join point from the captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure89 extends AroundClosure {
    public DatasourceService$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 2 is unboxed to int, and slot 3 supplies the String argument; the join point is
        // last at slot 4.
        return DatasourceService.getDataConnectionForDatasource_aroundBody88((DatasourceService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
    }
}
