/*
 * Carries eight arguments of an intercepted call. run casts each stored slot and calls a static
 * LocationService body method so around advice can proceed, returning null.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LocationService$AjcClosure49 extends AroundClosure {
    public LocationService$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] _state) {
        Object[] state = super.state;
        // The String is at slot 5 and the Boolean at slot 6, the reverse of several of the other
        // closures here, so the stored array must follow this order or the casts fail.
        com.elverel.domain.content.projects.LocationService.addDependentContent_aroundBody48(
                (com.elverel.domain.content.projects.LocationService) state[0],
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
