/*
 * An AspectJ around closure that replays a getDatasources call carrying three int arguments
 * through body method 106.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure107 extends AroundClosure {
    
    public DatasourceService$AjcClosure107(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service is read from run's args, and the rest from state. The three int slots go
        // through Conversions.intValue, so a null becomes 0.
        return DatasourceService.getDatasources_aroundBody106((DatasourceService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
