/*
 * Carries an intercepted call's arguments so around advice can resume it. run forwards five values
 * to a static LocationService body method and returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure3 extends AroundClosure {
    public LocationService$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // The instance at index 0 is read from the array given to run, not the stored state. Slots
        // 1 to 4 come from the constructor's array in this fixed order.
        com.elverel.domain.content.projects.LocationService.moveContentToContainer_aroundBody2(
                (com.elverel.domain.content.projects.LocationService) _state[0],
                (IAuthenticatedUser) state[1],
                (IContainerParams) state[2],
                (ContentParams) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
