/*
 * Holds five captured arguments for around advice. run casts every stored slot, calls a static
 * LocationService body method, then returns null whatever the call did.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure29 extends AroundClosure {
    public LocationService$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slot 3 stays a boxed Long, so null is forwarded; a value of another type makes the cast
        // throw ClassCastException.
        com.elverel.domain.content.projects.LocationService.notifyOfSizeChange_aroundBody28(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (IAuthenticatedUser) state[1],
                (ContentParams) state[2],
                (Long) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
