/*
 * Lets AspectJ around advice proceed into the getDatasourceIdsForInternalOperation body and hands
 * back whatever that body returns.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure265 extends AroundClosure {

    public DatasourceService$AjcClosure265(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body takes two DatasourceService values, from state[0] and state[1], then user and
        // collection; slots 4 and 5 hold boxed ints that Conversions.intValue unboxes, and slot 6
        // holds the join point.
        return DatasourceService.getDatasourceIdsForInternalOperation_aroundBody264((DatasourceService) state[0],
            (DatasourceService) state[1],
            (IAuthenticatedUser) state[2],
            (Collection) state[3],
            Conversions.intValue(state[4]),
            Conversions.intValue(state[5]),
            (JoinPoint) state[6]);
    }
}
