/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user, paging
 * parameters, filter parameters and list to getSites_aroundBody2 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure3 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure3(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // State order must be service, user, PagingParams, FilterParams, list, join point, or
        // these casts throw ClassCastException.
        return WebClientSiteAppService.getSites_aroundBody2((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (PagingParams)state[2], (FilterParams)state[3], (List)state[4], (JoinPoint)state[5]);
    }
}
