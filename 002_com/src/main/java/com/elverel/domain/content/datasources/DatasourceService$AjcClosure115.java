/*
 * An AspectJ around closure that replays a getDatasourcesForProject call with three int arguments
 * through body method 114.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure115 extends AroundClosure {
    
    public DatasourceService$AjcClosure115(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service is taken from run's args and the others from state. Conversions.intValue
        // turns each null int slot into 0 rather than throwing.
        return DatasourceService.getDatasourcesForProject_aroundBody114((DatasourceService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
