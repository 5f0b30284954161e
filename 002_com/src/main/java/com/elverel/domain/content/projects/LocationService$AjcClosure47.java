/*
 * Lets around advice resume an intercepted call by passing eight values, one of them an
 * IContentItem, to a static LocationService body method, and returns null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure47 extends AroundClosure {
    public LocationService$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // The instance at index 0 comes from run's argument array and the rest from the stored
        // state. Here the Boolean sits at slot 6, after the String, so it is unboxed from there.
        com.elverel.domain.content.projects.LocationService.addDependentContent_aroundBody46(
                (com.elverel.domain.content.projects.LocationService) _state[0],
                (IAuthenticatedUser) state[1],
                (IAuthenticatedUser) state[2],
                (IContainerParams) state[3],
                (IContentItem) state[4],
                (String) state[5],
                Conversions.booleanValue(state[6]),
                (JoinPoint) state[7]);
        return null;
    }
}
