/*
 * AspectJ around closure that, when advice proceeds, passes the stored service, user and join
 * point to getOAuthClients_aroundBody28 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure29 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure29(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The state holds three entries: service, user, join point.
        return WebClientSiteAppService.getOAuthClients_aroundBody28((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]);
    }
}
