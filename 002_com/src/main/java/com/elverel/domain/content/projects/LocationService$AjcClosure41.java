/*
 * Lets around advice proceed with an intercepted call by passing six values to a static
 * LocationService body method and returning null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure41 extends AroundClosure {
    public LocationService$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // The instance is read from index 0 of run's argument array. The two IAuthenticatedUser
        // values at slots 1 and 2 are told apart only by their stored order.
        com.elverel.domain.content.projects.LocationService.moveDependentContent_aroundBody40(
                (com.elverel.domain.content.projects.LocationService) _state[0],
                (IAuthenticatedUser) state[1],
                (IAuthenticatedUser) state[2],
                (IContainerParams) state[3],
                (ContentParams) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
