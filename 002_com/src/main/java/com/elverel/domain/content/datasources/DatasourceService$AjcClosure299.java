/*
 * Lets AspectJ around advice proceed into the moveDatasource body, which returns nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure299 extends AroundClosure {

    public DatasourceService$AjcClosure299(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from args[0] rather than state[0]; the two ints in state slots 2 and
        // 3 are unboxed with Conversions.intValue and passed in that order.
        DatasourceService.moveDatasource_aroundBody298((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
        // The body is void and run must return an Object, so null is returned.
        return null;
    }
}
