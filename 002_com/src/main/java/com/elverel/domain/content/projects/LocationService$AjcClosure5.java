/*
 * Keeps five captured arguments so around advice can resume an intercepted call. run casts them
 * and passes them to a static LocationService body method.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure5 extends AroundClosure {
    public LocationService$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // All five values come from the stored state, the instance at slot 0 included. Null is
        // returned once the call completes.
        com.elverel.domain.content.projects.LocationService.moveContentToContainer_aroundBody4(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (IAuthenticatedUser) state[1],
                (IContainerParams) state[2],
                (ContentParams) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
