/*
 * An AspectJ around closure that forwards a stored getDatasourcesForIds call to the static body
 * method numbered 102.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure103 extends AroundClosure {
    
    public DatasourceService$AjcClosure103(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service comes from run's own args array, while the user, id collection and join
        // point come from the state captured at construction.
        return DatasourceService.getDatasourcesForIds_aroundBody102((DatasourceService)args[0], (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]);
    }
}
