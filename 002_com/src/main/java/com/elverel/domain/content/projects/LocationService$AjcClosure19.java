/*
 * Resumes an intercepted call for around advice. The constructor keeps seven arguments, and run
 * passes them, cast to their declared types, to a static LocationService body method.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure19 extends AroundClosure {
    public LocationService$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Index 0 is taken from run's own argument array rather than the stored state, so whoever
        // calls run must supply the instance there. Slot 4 becomes a primitive boolean.
        com.elverel.domain.content.projects.LocationService.addOrMoveContentToContainer_aroundBody18(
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
