/*
 * An AspectJ around closure that forwards a stored getPublishedDatasourceIdsForViewId call to the
 * static body method numbered 144.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure145 extends AroundClosure {
    
    public DatasourceService$AjcClosure145(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // All four values come from the captured state in the order service, user, view id, join
        // point. A null id is passed as 0.
        return DatasourceService.getPublishedDatasourceIdsForViewId_aroundBody144((DatasourceService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
