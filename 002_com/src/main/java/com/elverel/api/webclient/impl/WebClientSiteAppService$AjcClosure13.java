/*
 * AspectJ around closure that, when advice proceeds, passes the stored service, user, string
 * argument and join point to getSiteSettingsForSiteAdmin_aroundBody12.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure13 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure13(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // Arguments come from the state captured in the constructor, not from run's parameter.
        return WebClientSiteAppService.getSiteSettingsForSiteAdmin_aroundBody12((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    }
}
