/*
 * An AspectJ around closure that replays a getDatasourceIdsForInternalOperation call, which takes
 * a collection and two ints, through body method 118.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure119 extends AroundClosure {
    
    public DatasourceService$AjcClosure119(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service is read from run's args and the rest from state. The two int slots at
        // indexes 3 and 4 unbox via Conversions.intValue, with null becoming 0.
        return DatasourceService.getDatasourceIdsForInternalOperation_aroundBody118((DatasourceService)args[0], (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
