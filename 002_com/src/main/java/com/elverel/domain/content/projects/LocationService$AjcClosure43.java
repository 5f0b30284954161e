/*
 * Holds six captured arguments. run casts every stored slot and invokes a static LocationService
 * body method so around advice can continue the call.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure43 extends AroundClosure {
    public LocationService$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Every value here, the instance at slot 0 included, comes from the stored state; the
        // array passed to run is not read.
        com.elverel.domain.content.projects.LocationService.moveDependentContent_aroundBody42(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (IAuthenticatedUser) state[1],
                (IAuthenticatedUser) state[2],
                (IContainerParams) state[3],
                (ContentParams) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
