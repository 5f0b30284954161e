/*
 * An AspectJ around closure that replays a getDataConnectionIdsForDatasourceIndexing call, which
 * takes a collection and two ints, through body method 122.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure123 extends AroundClosure {
    
    public DatasourceService$AjcClosure123(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The service is cast from run's args array. The user, collection, two ints and join point
        // come from the captured state, and null ints unbox to 0.
        return DatasourceService.getDataConnectionIdsForDatasourceIndexing_aroundBody122((DatasourceService)args[0], (IAuthenticatedUser)state[1], (Collection)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    }
}
