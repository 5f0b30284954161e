/*
 * Resumes an intercepted call for around advice by calling a static LocationService body method.
 * The instance comes from run's argument array and the other values from the stored state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure27 extends AroundClosure {
    public LocationService$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slot 3 is cast to the boxed Long, so a null there is passed on rather than unboxed.
        com.elverel.domain.content.projects.LocationService.notifyOfSizeChange_aroundBody26(
                (com.elverel.domain.content.projects.LocationService) _state[0],
                (IAuthenticatedUser) state[1],
                (ContentParams) state[2],
                (Long) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
