/*
 * Lets AspectJ around advice proceed into a setDatasourceDescription body using only the closure's
 * stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure283 extends AroundClosure {

    public DatasourceService$AjcClosure283(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All five arguments, the receiver in slot 0 included, come from state; args is ignored,
        // and slot 2's boxed int passes through Conversions.intValue.
        DatasourceService.setDatasourceDescription_aroundBody282((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (String) state[3],
            (JoinPoint) state[4]);
        // Null is returned because the body is void.
        return null;
    }
}
