/*
 * An AspectJ around closure that forwards a stored getConnectableDatasources call, with its paging
 * parameters, to body method 110.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure111 extends AroundClosure {
    
    public DatasourceService$AjcClosure111(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service is cast from run's args, while the user, the PagingParams and the join point
        // are cast from the captured state.
        return DatasourceService.getConnectableDatasources_aroundBody110((DatasourceService)args[0], (IAuthenticatedUser)state[1], (PagingParams)state[2], (JoinPoint)state[3]);
    }
}
