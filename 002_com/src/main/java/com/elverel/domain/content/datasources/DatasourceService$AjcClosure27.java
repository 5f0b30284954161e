/*
 * Lets AspectJ around advice proceed into the getDatasourcesForProject body, with arguments
 * rebuilt from stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure27 extends AroundClosure {

    public DatasourceService$AjcClosure27(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every argument, receiver included, is read from state slots 0 to 4, and args is unused;
        // the boxed int in slot 2 is unboxed with Conversions.intValue before the call.
        return DatasourceService.getDatasourcesForProject_aroundBody26((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (List) state[3],
            (JoinPoint) state[4]);
    }
}
