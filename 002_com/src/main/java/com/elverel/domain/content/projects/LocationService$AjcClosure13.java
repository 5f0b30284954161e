/*
 * Carries the arguments of an intercepted call so around advice can proceed with it. run reads all
 * seven values from the state stored at construction and forwards them to a static body method.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure13 extends AroundClosure {
    public LocationService$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // Slot 4 holds a boxed Boolean that Conversions turns into a primitive, and slot 6 carries
        // the JoinPoint through unchanged.
        com.elverel.domain.content.projects.LocationService.addContentToContainer_aroundBody12(
                (com.elverel.domain.content.projects.LocationService) state[0],
                (IAuthenticatedUser) state[1],
                (IContainerParams) state[2],
                (ContentParams) state[3],
                Conversions.booleanValue(state[4]),
                (String) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
