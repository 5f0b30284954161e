/*
 * Lets AspectJ around advice proceed into a deleteDatasource body using only the closure's stored
 * state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure289 extends AroundClosure {

    public DatasourceService$AjcClosure289(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Receiver, user, int and join point come from state slots 0 to 3 in order; args is
        // unused, and the boxed int goes through Conversions.intValue.
        DatasourceService.deleteDatasource_aroundBody288((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (JoinPoint) state[3]);
        // Null is returned since the body is void.
        return null;
    }
}
