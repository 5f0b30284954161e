/*
 * An AspectJ around closure that forwards a stored getDatasourcesForIds call to the static body
 * method numbered 104.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure105 extends AroundClosure {
    
    public DatasourceService$AjcClosure105(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // Every value, the service included, is read from the captured state, and run's argument
        // array is ignored.
        return DatasourceService.getDatasourcesForIds_aroundBody104((DatasourceService)state[0], (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]);
    }
}
