/*
 * AspectJ around closure that, when advice proceeds, passes the stored service, user and join
 * point to deleteOrphanedManagedKeychainsForSite_aroundBody26.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure27 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure27(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        WebClientSiteAppService.deleteOrphanedManagedKeychainsForSite_aroundBody26((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
        // The body returns nothing, so the closure yields null to the advice.
        return null;
    }
}
