/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user, list and
 * string to updateSiteAvailability_aroundBody18 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure19 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure19(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The list is cast raw, so its element type is not checked here.
        return WebClientSiteAppService.updateSiteAvailability_aroundBody18((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (String)state[3], (JoinPoint)state[4]);
    }
}
