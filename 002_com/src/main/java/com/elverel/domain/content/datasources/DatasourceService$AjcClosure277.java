/*
 * Lets AspectJ around advice proceed into a removeDatasourceTags body using only stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure277 extends AroundClosure {

    public DatasourceService$AjcClosure277(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver here is fixed to state[0] and args is not consulted; slot 2 holds a boxed
        // int unboxed with Conversions.intValue, and slot 3 the tag set.
        DatasourceService.removeDatasourceTags_aroundBody276((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (Set) state[3],
            (JoinPoint) state[4]);
        // Null is returned since the body is void but run's result type is Object.
        return null;
    }
}
