/*
 * An AspectJ around-closure for getDataConnectionForDatasource. The service receiver comes from
 * run's args, and the user, int, string and join point come from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure87 extends AroundClosure {
    public DatasourceService$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is args[0]. State slot 2 is unboxed to int and slot 3 is cast to String
        // before the body runs.
        return DatasourceService.getDataConnectionForDatasource_aroundBody86((DatasourceService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
    }
}
