/*
 * Holds five captured arguments. run casts each stored slot and calls a static LocationService
 * body method so around advice can resume the call, then returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure55 extends AroundClosure {
    public LocationService$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Every value comes from the stored state. Swapping the two IAuthenticatedUser slots, 1
        // and 2, would still pass the casts.
        com.elverel.domain.content.projects.LocationService.removeDependentContentFromContainer_aroundBody54(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (IAuthenticatedUser) state[1],
                (IAuthenticatedUser) state[2],
                (ContentParams) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
