/*
 * An AspectJ around closure that replays a getDataConnectionIdsForDatasourceIndexing call, which
 * takes a collection and two ints, through body method 124.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure125 extends AroundClosure {
    
    public DatasourceService$AjcClosure125(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // All six values, the service included, are read from the captured state.
        // Conversions.intValue maps a null int slot to 0 before the body call.
        return DatasourceService.getDataConnectionIdsForDatasourceIndexing_aroundBody124((DatasourceService)state[0], (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
