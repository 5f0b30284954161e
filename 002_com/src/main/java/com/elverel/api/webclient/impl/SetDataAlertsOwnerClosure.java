/*
 * Holds the arguments of one setDataAlertsOwner call. run passes service, user, owner id string,
 * alert id list and join point from the state to setDataAlertsOwnerBody. It returns that body's
 * batch result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class SetDataAlertsOwnerClosure extends AroundClosure
{
    public SetDataAlertsOwnerClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return WebClientDataAlertAppService.setDataAlertsOwnerBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                (String)state[2],
                (List)state[3],
                (JoinPoint)state[4]);
    }
}
