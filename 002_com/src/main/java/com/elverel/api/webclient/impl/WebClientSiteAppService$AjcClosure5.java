/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user, paging
 * parameters and filter parameters to getSiteNames_aroundBody4 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure5 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure5(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // State order must be service, user, PagingParams, FilterParams, join point for these
        // casts to succeed.
        return WebClientSiteAppService.getSiteNames_aroundBody4((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (PagingParams)state[2], (FilterParams)state[3], (JoinPoint)state[4]);
    }
}
