/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user and id list
 * to deleteSites_aroundBody8 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure9 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure9(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // Arguments come from the state captured in the constructor, not from run's parameter.
        return WebClientSiteAppService.deleteSites_aroundBody8((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    }
}
