/*
 * Lets AspectJ around advice proceed into a transferDatasourcesOwnership body using only the
 * closure's stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure309 extends AroundClosure {

    public DatasourceService$AjcClosure309(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Receiver, user, two ints and join point are read from state slots 0 to 4 in the body's
        // parameter order; args is not consulted.
        DatasourceService.transferDatasourcesOwnership_aroundBody308((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
        // run must return an Object, so null is returned for the void body.
        return null;
    }
}
