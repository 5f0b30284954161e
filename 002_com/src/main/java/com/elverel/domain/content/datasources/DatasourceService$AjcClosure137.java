/*
 * An AspectJ around closure that forwards a stored getDatasourceIdsByWorkbookIdsForIndexing call,
 * which takes one collection, to body method 136.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure137 extends AroundClosure {
    
    public DatasourceService$AjcClosure137(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // Every value comes from the captured state in the order service, user, collection, join
        // point. Run's own arguments are ignored.
        return DatasourceService.getDatasourceIdsByWorkbookIdsForIndexing_aroundBody136((DatasourceService)state[0], (IAuthenticatedUser)state[1], (Collection)state[2], (JoinPoint)state[3]);
    }
}
