/*
 * An AspectJ around closure that forwards a stored getPublishedDatasourceIdsForViewId call to the
 * static body method numbered 142.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure143 extends AroundClosure {
    
    public DatasourceService$AjcClosure143(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service is read from run's args, while the user, view id and join point come from
        // state. A null view id unboxes to 0.
        return DatasourceService.getPublishedDatasourceIdsForViewId_aroundBody142((DatasourceService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
