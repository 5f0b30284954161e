/*
 * An AspectJ around closure that replays a getDatasourcesForProject call with three int arguments
 * through body method 116.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure117 extends AroundClosure {
    
    public DatasourceService$AjcClosure117(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // All values come from the captured state, the service at index 0. The three int slots
        // unbox through Conversions.intValue, with null becoming 0.
        return DatasourceService.getDatasourcesForProject_aroundBody116((DatasourceService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
