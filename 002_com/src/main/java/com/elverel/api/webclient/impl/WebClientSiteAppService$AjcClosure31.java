/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user,
 * LocalizationInfo and list to addOAuthClients_aroundBody30 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure31 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure31(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // Arguments come from the state captured in the constructor, not from run's parameter.
        return WebClientSiteAppService.addOAuthClients_aroundBody30((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (LocalizationInfo)state[2], (List)state[3], (JoinPoint)state[4]);
    }
}
