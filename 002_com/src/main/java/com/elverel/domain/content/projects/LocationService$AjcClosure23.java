/*
 * Lets around advice continue an intercepted call by calling a static LocationService body method
 * with five arguments, four of them taken from the array stored at construction.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure23 extends AroundClosure {
    public LocationService$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // The instance is read from index 0 of the array passed to run, so run's caller must
        // provide it there.
        com.elverel.domain.content.projects.LocationService.notifyOfNameChange_aroundBody22(
                (com.elverel.domain.content.projects.LocationService) _state[0],
                (IAuthenticatedUser) state[1],
                (ContentParams) state[2],
                (String) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
