/*
 * Stores eight captured arguments and, through run, replays them against a static LocationService
 * body method so around advice can continue the intercepted call.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure17 extends AroundClosure {
    public LocationService$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slots 0 and 1 are both LocationService, slot 5 is a Boolean unboxed by Conversions, and
        // slot 7 is the JoinPoint. The stored array must follow this layout exactly.
        com.elverel.domain.content.projects.LocationService.addContentToContainer_aroundBody16(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IContainerParams) state[3],
                (ContentParams) state[4],
                Conversions.booleanValue(state[5]),
                (String) state[6],
                (JoinPoint) state[7]);
        // Null is returned whatever the body method does, so proceeding advice gets no result
        // back.
        return null;
    }
}
