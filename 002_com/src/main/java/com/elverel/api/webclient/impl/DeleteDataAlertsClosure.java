/*
 * Holds the arguments of one deleteDataAlerts call. run reads the service, user, id list and join
 * point from the state set at construction, not from run's own args. It returns the batch result
 * of deleteDataAlertsBody.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class DeleteDataAlertsClosure extends AroundClosure
{
    public DeleteDataAlertsClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return WebClientDataAlertAppService.deleteDataAlertsBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                (List)state[2],
                (JoinPoint)state[3]);
    }
}
