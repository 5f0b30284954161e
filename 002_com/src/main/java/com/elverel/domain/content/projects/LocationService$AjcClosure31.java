/*
 * Stores six arguments of an intercepted call. run casts each stored slot and invokes a static
 * LocationService body method so around advice can proceed, returning null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure31 extends AroundClosure {
    public LocationService$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slots 0 and 1 are both LocationService and slots 2 and 3 are both IAuthenticatedUser, so
        // swapping same-typed entries in the stored array would still pass the casts.
        com.elverel.domain.content.projects.LocationService.removeDependentContentFromContainer_aroundBody30(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IAuthenticatedUser) state[3],
                (ContentParams) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
