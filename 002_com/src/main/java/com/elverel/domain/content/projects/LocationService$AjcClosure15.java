/*
 * Packs six captured arguments for around advice. When run is called, it casts each stored slot,
 * invokes a static LocationService body method, then returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure15 extends AroundClosure {
    public LocationService$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Two LocationService values lead the array, at slots 0 and 1. Any reordering in the array
        // given to the constructor breaks these casts.
        com.elverel.domain.content.projects.LocationService.moveContentToContainer_aroundBody14(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IContainerParams) state[3],
                (ContentParams) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
