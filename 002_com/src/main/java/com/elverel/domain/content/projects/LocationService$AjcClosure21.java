/*
 * Keeps the argument array of an intercepted call. run casts its seven stored slots and calls a
 * static LocationService body method so around advice can proceed, then returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure21 extends AroundClosure {
    public LocationService$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Every value, including the instance at slot 0, comes from the stored state. The Boolean
        // in slot 4 is unboxed by Conversions before the call.
        com.elverel.domain.content.projects.LocationService.addOrMoveContentToContainer_aroundBody20(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (IAuthenticatedUser) state[1],
                (IContainerParams) state[2],
                (ContentParams) state[3],
                Conversions.booleanValue(state[4]),
                (String) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
