/*
 * Stores five arguments of an intercepted call. run forwards them, cast to their types, to a
 * static LocationService body method so around advice can proceed.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure51 extends AroundClosure {
    public LocationService$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slots 0 and 1 both hold LocationService values, followed by the user, the content
        // parameters and the join point. The array passed to run is not read.
        com.elverel.domain.content.projects.LocationService.deleteContentFromContainer_aroundBody50(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (ContentParams) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
