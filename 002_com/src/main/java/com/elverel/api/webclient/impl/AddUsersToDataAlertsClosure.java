/*
 * Holds the arguments of one addUsersToDataAlerts call. The state array carries the service, user,
 * alert ids, user ids and join point. run passes them by position to addUsersToDataAlertsBody and
 * ignores its own args parameter.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class AddUsersToDataAlertsClosure extends AroundClosure
{
    public AddUsersToDataAlertsClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return WebClientDataAlertAppService.addUsersToDataAlertsBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                (List)state[2],
                (List)state[3],
                (JoinPoint)state[4]);
    }
}
