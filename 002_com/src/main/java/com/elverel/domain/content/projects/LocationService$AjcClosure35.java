/*
 * Resumes an intercepted call for around advice by passing four arguments to a static
 * LocationService body method and returning null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationService$AjcClosure35 extends AroundClosure {
    public LocationService$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Index 0 comes from run's own argument array, while the user, content parameters and join
        // point come from the stored state.
        com.elverel.domain.content.projects.LocationService.deleteContentFromContainer_aroundBody34(
                (com.elverel.domain.content.projects.LocationService) _state[0],
                (IAuthenticatedUser) state[1],
                (ContentParams) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
