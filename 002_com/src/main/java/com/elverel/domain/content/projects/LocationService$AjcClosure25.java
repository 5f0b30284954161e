/*
 * Stores five arguments and, when run is invoked, casts them and passes them to a static
 * LocationService body method so around advice can proceed. The result handed back is null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure25 extends AroundClosure {
    public LocationService$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // The String in slot 3 is passed on as is, so a null in that slot reaches the body method
        // as null.
        com.elverel.domain.content.projects.LocationService.notifyOfNameChange_aroundBody24(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (IAuthenticatedUser) state[1],
                (ContentParams) state[2],
                (String) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
