/*
 * An AspectJ around closure that replays a getDatasourceIdsOwnedByUserIdsForIndexing call, which
 * takes a collection and two ints, through body method 128.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure129 extends AroundClosure {
    
    public DatasourceService$AjcClosure129(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // Every argument is taken from the captured state in the order service, user, collection,
        // two ints, join point. Null ints unbox to 0.
        return DatasourceService.getDatasourceIdsOwnedByUserIdsForIndexing_aroundBody128((DatasourceService)state[0], (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
