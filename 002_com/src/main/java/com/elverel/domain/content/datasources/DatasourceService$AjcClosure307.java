/*
 * Lets AspectJ around advice proceed into the transferDatasourcesOwnership body, which returns
 * nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure307 extends AroundClosure {

    public DatasourceService$AjcClosure307(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is taken from args[0], so the instance the advice proceeds with is the one
        // acted on; the two ints in state slots 2 and 3 are unboxed with Conversions.intValue.
        DatasourceService.transferDatasourcesOwnership_aroundBody306((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
        // The body is void, so run returns null.
        return null;
    }
}
