/*
 * Keeps four captured arguments. run casts the stored slots and calls a static LocationService
 * body method so around advice can proceed, then returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure37 extends AroundClosure {
    public LocationService$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // All four values, the instance included, come from the state given to the constructor;
        // the array passed to run is not read.
        com.elverel.domain.content.projects.LocationService.deleteContentFromContainer_aroundBody36(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (IAuthenticatedUser) state[1],
                (ContentParams) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
