/*
 * Holds the captured arguments of a getDatasource call as an AspectJ around closure and replays
 * them into the matching static body method.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure1 extends AroundClosure {
    
    public DatasourceService$AjcClosure1(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The state order is service, user, id, join point. The id is unboxed with
        // Conversions.intValue, which turns null into 0.
        return DatasourceService.getDatasource_aroundBody0((DatasourceService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
