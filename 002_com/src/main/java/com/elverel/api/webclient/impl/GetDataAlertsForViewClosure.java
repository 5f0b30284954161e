/*
 * Holds the arguments of one getDataAlertsForView call. The view id is stored boxed in the state
 * array, so run unboxes it with Conversions.intValue before calling getDataAlertsForViewBody. It
 * returns the resulting list model.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class GetDataAlertsForViewClosure extends AroundClosure
{
    public GetDataAlertsForViewClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return WebClientDataAlertAppService.getDataAlertsForViewBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                Conversions.intValue(state[2]),
                (JoinPoint)state[3]);
    }
}
