/*
 * Lets AspectJ around advice proceed into a setDatasourceOwner body using only stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure305 extends AroundClosure {

    public DatasourceService$AjcClosure305(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All five arguments come from state slots 0 to 4, receiver first; args is unused, and
        // slots 2 and 3 are unboxed with Conversions.intValue.
        DatasourceService.setDatasourceOwner_aroundBody304((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
        // Null is returned since the body is void.
        return null;
    }
}
