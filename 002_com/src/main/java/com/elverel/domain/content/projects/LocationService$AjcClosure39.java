/*
 * Stores seven arguments of an intercepted call so around advice can resume it. run unpacks them
 * into a static LocationService body method and returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure39 extends AroundClosure {
    public LocationService$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Two LocationService values sit at slots 0 and 1, and two ContentParams at slots 4 and 5,
        // so their order in the stored array decides which is which.
        com.elverel.domain.content.projects.LocationService.moveContentToContainer_aroundBody38(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IContainerParams) state[3],
                (ContentParams) state[4],
                (ContentParams) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
