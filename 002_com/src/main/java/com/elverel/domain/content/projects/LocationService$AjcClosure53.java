/*
 * Lets around advice continue an intercepted call by calling a static LocationService body method
 * with five values and returning null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure53 extends AroundClosure {
    public LocationService$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Index 0 is taken from the array passed to run. Slots 1 and 2 are both IAuthenticatedUser
        // values read from the stored state, distinguished only by position.
        com.elverel.domain.content.projects.LocationService.removeDependentContentFromContainer_aroundBody52(
                (com.elverel.domain.content.projects.LocationService) _state[0],
                (IAuthenticatedUser) state[1],
                (IAuthenticatedUser) state[2],
                (ContentParams) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
