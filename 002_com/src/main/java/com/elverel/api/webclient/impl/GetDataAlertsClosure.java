/*
 * Holds the arguments of one getDataAlerts call. run casts six state slots to service, user,
 * paging, filter, sort list and join point; any of the three optional middle slots may be null. It
 * returns the body's DataAlertListViewModel.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class GetDataAlertsClosure extends AroundClosure
{
    public GetDataAlertsClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return WebClientDataAlertAppService.getDataAlertsBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                (PagingParams)state[2],
                (FilterParams)state[3],
                (List)state[4],
                (JoinPoint)state[5]);
    }
}
