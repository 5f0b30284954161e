/*
 * Lets AspectJ around advice proceed into the deleteDatasource body, which returns nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure287 extends AroundClosure {

    public DatasourceService$AjcClosure287(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from args[0], not state[0]; user, boxed int and join point are read
        // from state slots 1 to 3, the int unboxed with Conversions.intValue.
        DatasourceService.deleteDatasource_aroundBody286((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (JoinPoint) state[3]);
        // run returns Object, so null is returned for the void body.
        return null;
    }
}
