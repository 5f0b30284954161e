/*
 * Lets around advice resume an intercepted call. The constructor stores the argument array, and
 * run later feeds it to a static LocationService body method and returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure11 extends AroundClosure {
    public LocationService$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // The instance at index 0 comes from the array passed to run, not from the stored state,
        // so whoever calls run must place it there. Slot 4 is unboxed from a Boolean with
        // Conversions.
        com.elverel.domain.content.projects.LocationService.addContentToContainer_aroundBody10(
                (com.elverel.domain.content.projects.LocationService) _state[0],
                (IAuthenticatedUser) state[1],
                (IContainerParams) state[2],
                (ContentParams) state[3],
                Conversions.booleanValue(state[4]),
                (String) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
