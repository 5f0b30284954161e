/*
 * An AspectJ around closure that forwards a stored getDatasourceIdsByLuids call to the static body
 * method numbered 10.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure11 extends AroundClosure {
    
    public DatasourceService$AjcClosure11(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service comes from run's args array, while the user, the list and the join point
        // come from the captured state.
        return DatasourceService.getDatasourceIdsByLuids_aroundBody10((DatasourceService)args[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    }
}
