/*
 * Holds the argument array of one intercepted call so that around advice can resume it later
 * through run, which unpacks seven slots and hands them to a static body method of
 * LocationService.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure1 extends AroundClosure {
    public LocationService$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slots 0 and 1 are both cast to LocationService and slot 6 to JoinPoint. The array given
        // to the constructor must keep this order, or a cast throws ClassCastException.
        com.elverel.domain.content.projects.LocationService.moveContentToContainer_aroundBody0(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IContainerParams) state[3],
                (ContentParams) state[4],
                (ContentParams) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
