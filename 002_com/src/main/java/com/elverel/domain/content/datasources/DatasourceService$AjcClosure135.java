/*
 * An AspectJ around closure that forwards a stored getDatasourceIdsByWorkbookIdsForIndexing call,
 * which takes one collection, to body method 134.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure135 extends AroundClosure {
    
    public DatasourceService$AjcClosure135(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service is cast from run's args array, while the user, collection and join point are
        // cast from the captured state.
        return DatasourceService.getDatasourceIdsByWorkbookIdsForIndexing_aroundBody134((DatasourceService)args[0], (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]);
    }
}
