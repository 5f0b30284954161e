/*
 * Lets AspectJ around advice proceed into the setDatasourceOwner body, which returns nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure303 extends AroundClosure {

    public DatasourceService$AjcClosure303(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is cast from args[0], not state[0]; the two boxed ints in state slots 2 and
        // 3 are unboxed by Conversions.intValue before the call.
        DatasourceService.setDatasourceOwner_aroundBody302((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
        // run returns Object, so null stands in the void body's place.
        return null;
    }
}
