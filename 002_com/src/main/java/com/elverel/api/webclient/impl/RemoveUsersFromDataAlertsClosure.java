/*
 * Holds the arguments of one removeUsersFromDataAlerts call. run hands service, user, alert id
 * list, user id list and join point from the state to removeUsersFromDataAlertsBody. Swapping the
 * two list slots would remove alert ids as if they were users.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class RemoveUsersFromDataAlertsClosure extends AroundClosure
{
    public RemoveUsersFromDataAlertsClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return WebClientDataAlertAppService.removeUsersFromDataAlertsBody((WebClientDataAlertAppService)state[0],
                (IAuthenticatedUser)state[1],
                (List)state[2],
                (List)state[3],
                (JoinPoint)state[4]);
    }
}
