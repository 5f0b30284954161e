/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user and list to
 * deleteOAuthClients_aroundBody32.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure33 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure33(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        WebClientSiteAppService.deleteOAuthClients_aroundBody32((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
        // The body returns nothing, so the closure yields null to the advice.
        return null;
    }
}
