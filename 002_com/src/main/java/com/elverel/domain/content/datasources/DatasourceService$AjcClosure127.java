/*
 * An AspectJ around closure that replays a getDatasourceIdsOwnedByUserIdsForIndexing call, which
 * takes a collection and two ints, through body method 126.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure127 extends AroundClosure {
    
    public DatasourceService$AjcClosure127(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service is read from run's args, and the user, collection, ints and join point from
        // state. Each null int slot unboxes to 0.
        return DatasourceService.getDatasourceIdsOwnedByUserIdsForIndexing_aroundBody126((DatasourceService)args[0], (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
