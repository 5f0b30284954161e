/*
 * AspectJ around closure that, when advice proceeds, passes the stored service, user and join
 * point to getNumManagedKeychainsForSite_aroundBody24 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure25 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure25(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The state holds three entries: service, user, join point.
        return WebClientSiteAppService.getNumManagedKeychainsForSite_aroundBody24((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
    }
}
