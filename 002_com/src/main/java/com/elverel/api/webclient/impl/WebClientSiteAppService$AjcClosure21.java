/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user and two
 * strings to updateSiteStartPage_aroundBody20.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure21 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure21(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        WebClientSiteAppService.updateSiteStartPage_aroundBody20((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
        // The body returns nothing, so the closure yields null to the advice.
        return null;
    }
}
