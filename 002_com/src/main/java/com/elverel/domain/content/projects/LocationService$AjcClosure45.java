/*
 * Stores eight captured arguments and replays them through run against a static LocationService
 * body method, letting around advice proceed. Only null is returned, never the call's outcome.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure45 extends AroundClosure {
    public LocationService$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slots 0 and 1 are both LocationService, slot 5 is a Boolean that Conversions unboxes,
        // and slot 7 carries the JoinPoint. The constructor's array must match this layout.
        com.elverel.domain.content.projects.LocationService.addContentToContainer_aroundBody44(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IContainerParams) state[3],
                (ContentParams) state[4],
                Conversions.booleanValue(state[5]),
                (String) state[6],
                (JoinPoint) state[7]);
        return null;
    }
}
