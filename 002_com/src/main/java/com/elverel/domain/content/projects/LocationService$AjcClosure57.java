/*
 * Stores nine arguments of an intercepted call and, through run, feeds them to a static
 * LocationService body method so around advice can proceed. The result passed back is null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure57 extends AroundClosure {
    public LocationService$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slots 0 and 1 are both LocationService, slots 2 and 3 are both IAuthenticatedUser, and
        // the Boolean at slot 7 is unboxed by Conversions. Same-typed pairs are distinguished only
        // by stored order.
        com.elverel.domain.content.projects.LocationService.addDependentContent_aroundBody56(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IAuthenticatedUser) state[3],
                (IContainerParams) state[4],
                (IContentItem) state[5],
                (String) state[6],
                Conversions.booleanValue(state[7]),
                (JoinPoint) state[8]);
        return null;
    }
}
