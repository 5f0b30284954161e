/*
 * An AspectJ around closure that forwards a stored getConnectableDatasources call, with its paging
 * parameters, to body method 112.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure113 extends AroundClosure {
    
    public DatasourceService$AjcClosure113(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // Every value comes from the captured state in the order service, user, paging parameters,
        // join point. Run's own arguments go unused.
        return DatasourceService.getConnectableDatasources_aroundBody112((DatasourceService)state[0], (IAuthenticatedUser)state[1], (PagingParams)state[2], (JoinPoint)state[3]);
    }
}
