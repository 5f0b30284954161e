/*
 * An AspectJ around closure that forwards a stored getDatasourceIdsByLuids call to the static body
 * method numbered 12.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure13 extends AroundClosure {
    
    public DatasourceService$AjcClosure13(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // All values come from the captured state in the order service, user, list, join point.
        // Run's argument array is not read.
        return DatasourceService.getDatasourceIdsByLuids_aroundBody12((DatasourceService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    }
}
