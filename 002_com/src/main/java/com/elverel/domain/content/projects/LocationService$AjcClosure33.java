/*
 * Lets around advice continue an intercepted call. The constructor keeps six arguments, and run
 * hands them, cast to their types, to a static LocationService body method.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure33 extends AroundClosure {
    public LocationService$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Each value comes from the stored state. The two pairs of same-typed slots, 0 and 1, then
        // 2 and 3, are told apart only by position.
        com.elverel.domain.content.projects.LocationService.removeDependentContentFromContainer_aroundBody32(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (com.elverel.domain.content.projects.LocationService) state[1],
                (IAuthenticatedUser) state[2],
                (IAuthenticatedUser) state[3],
                (ContentParams) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
