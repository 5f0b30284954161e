/*
 * Keeps seven captured arguments. run casts the stored slots and invokes a static LocationService
 * body method so around advice can continue the intercepted call.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure59 extends AroundClosure {
    public LocationService$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slots 0 and 1 are LocationService and slots 2 and 3 are IAuthenticatedUser, all read
        // from the stored state; the array given to run is not used here.
        com.elverel.domain.content.projects.LocationService.moveDependentContent_aroundBody58(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IAuthenticatedUser) state[3],
                (IContainerParams) state[4],
                (ContentParams) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
