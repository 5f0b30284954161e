/*
 * Lets AspectJ around advice proceed into an addDatasourceTags body using only the closure's
 * stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure271 extends AroundClosure {

    public DatasourceService$AjcClosure271(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Receiver, user, int, set and join point come from state slots 0 to 4 in body parameter
        // order; the args array is not read.
        DatasourceService.addDatasourceTags_aroundBody270((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (Set) state[3],
            (JoinPoint) state[4]);
        // Returns null because run needs an Object result and the body is void.
        return null;
    }
}
