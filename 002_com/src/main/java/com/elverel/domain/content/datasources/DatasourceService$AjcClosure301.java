/*
 * Lets AspectJ around advice proceed into a moveDatasource body using only the closure's stored
 * state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure301 extends AroundClosure {

    public DatasourceService$AjcClosure301(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Receiver, user, two ints and join point come from state slots 0 to 4; args is ignored,
        // and both ints are unboxed with Conversions.intValue.
        DatasourceService.moveDatasource_aroundBody300((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
        // Null is returned because the body is void.
        return null;
    }
}
